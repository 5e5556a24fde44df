/*
 * Shows a list of picture URLs full screen in a pager. onResult inflates one layout per URL,
 * installs the adapter on the view and jumps to the start index. The adapter then attaches those
 * prebuilt layouts as pages, downloads each picture on its own thread and posts it back to the UI
 * thread. mCurrentIndex, shared with the page-change callback, drives the "n/total" counter, and
 * tapping a picture closes the view.
 */
package com.tencent.ysdk.shell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.net.URL;
import java.util.ArrayList;

public class FullScreenPicPresenter implements ResultCallback {
    private FullScreenView mView;

    private int mCurrentIndex;
    private int mStartIndex;//起始图片
    private ArrayList mPics;
    /**
     * Prebuilt page layouts, one per picture at the same index; pages are added to and removed
     * from the pager but never recreated.
     */
    private ArrayList layouts;

    private PicPagerAdapter mAdapter;


    @Override
    public void onResult(FullScreenView view, ArrayList pics, int startIndex) {
        mPics = pics;
        layouts = new ArrayList();
        for (int i = 0; i < pics.size(); i++) {
            RelativeLayout l = (RelativeLayout) LayoutInflater.from(view.getContext()).inflate(ResUtil.getLayoutId("com_tencent_ysdk_fuscreenpic_image"), null);
            layouts.add(l);
        }
        mStartIndex = startIndex;
        mView = view;
        mAdapter = new PicPagerAdapter();
        mView.setAdapter(mAdapter);
        mView.setCurrentItem(mStartIndex);
    }

    @Override
    public void onDismiss() {

    }

    public void close() {
        mView.close();
    }

    public class PicPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public void destroyItem(View container, int position, Object object) {

            ViewGroup viewPager = (ViewGroup) container;
            // Only detaches the layout; it stays in layouts so instantiateItem can attach it again
            // for the same position.
            viewPager.removeView((View) layouts.get(position));

        }

        @Override
        public void finishUpdate(View containter) {
        }

        //滑动的图片的数量
        @Override
        public int getCount() {
            return mPics.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {

            RelativeLayout l = (RelativeLayout) layouts.get(position);
            ViewGroup viewpager = (ViewGroup) container;
            viewpager.addView(l);

            final ImageView imageView = (ImageView) l.findViewById(ResUtil.getId("com_tencent_ysdk_fullscreenpic_imageView"));
            final ImageView iconView = (ImageView) l.findViewById(ResUtil.getId("com_tencent_ysdk_fullscreenpic_icon"));
            final TextView loadingView = (TextView) l.findViewById(ResUtil.getId("com_tencent_ysdk_fullscreenpic_loading"));
            TextView textView = (TextView) l.findViewById(ResUtil.getId("com_tencent_ysdk_fullscreenpic_textView"));
            // The counter text is mCurrentIndex plus one over the page count, so index 0 with 4
            // pictures reads "1/4".
            textView.setText(mCurrentIndex + 1 + "/" + layouts.size());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });

            // A new thread downloads the picture each time the page is instantiated, so a page
            // that was destroyed and rebuilt fetches its image again; any failure is only printed,
            // leaving the loading text in place.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String s = (String) mPics.get(position);
                        URL url = new URL(s);
                        final Bitmap pic = BitmapFactory.decodeStream(url.openStream());
                        if (pic != null) {
                            // Views may only be touched on the UI thread, so the bitmap is posted
                            // through the image view, which then clears the placeholder icon and
                            // the loading text.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(pic);
                                    iconView.setImageBitmap(null);
                                    loadingView.setText("");
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            return l;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because instantiateItem returns the page layout itself as the key object.
            return arg1 == arg0;
        }

        //viewPging的滑动过程中，使用不到
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps mCurrentIndex in step with the pager and rewrites that page's counter, so
            // selecting index 2 of 5 shows "3/5".
            mCurrentIndex = arg0;
            TextView textView = (TextView) ((RelativeLayout) layouts.get(mCurrentIndex)).findViewById(ResUtil.getId("com_tencent_ysdk_fullscreenpic_textView"));
            textView.setText(mCurrentIndex + 1 + "/" + layouts.size());
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View containter) {
        }
    }

}
