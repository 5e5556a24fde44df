/*
 * Holds one floating-window menu entry parsed from a JSON object: jump target, title, icon URLs
 * for the plain, light, dark and clicked states, tag text and red-point data. The constructor
 * fills the fields through parseFields and parseRedPointDetail. applyIcon later styles a MenuIcon
 * by picking a cached or downloaded bitmap, a background and a text colour for the clicked and
 * light/dark state. Downloaded bitmaps are cached on the item per clicked state, and the owner and
 * observer are held only weakly.
 */
package com.tencent.ysdk.shell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浮窗菜单项
 */
public class MenuItem {
    /** 点击后的跳转地址 */
    private String mJumpUrl = "";
    /** 图片地址 没有浅色深色图时的普通图 */
    private String mPicUrl = "";
    /** 标题 */
    private String mTitle = "";
    /** 唯一标识id */
    private String mUniqId = "";
    /** 点击后的图片地址 */
    private String mClickPicUrl = "";
    /** 浅色图标地址 */
    private String mLightPicUrl = "";
    /** 浅色点击图标地址 */
    private String mLightClickPicUrl = "";
    /** 深色图标地址 */
    private String mDarkPicUrl = "";
    /** 深色点击图标地址 */
    private String mDarkClickPicUrl = "";
    /** 是否有红点 */
    private boolean mHasRed = false;
    /** 是否显示红点或标签 */
    private boolean mShowMe = false;
    /**
     * 缓存的bitmap
     */
    private Bitmap mPicBitmap = null;
    /**
     * 点击后的bitmap
     */
    private Bitmap mClickBitmap = null;


    /**
     * 是否是原生跳转
     */
    private boolean mIsNative;
    /**
     * 图片来源
     */
    private int mPicSource = 0;
    /**
     *  是否显示红点 1-显示
     */
    private int mRedPointAndroid = 0;
    /** 标签文本 */
    private String mTagText = "";
    /** 标签 */
    private String mTag;
    /** 红点id */
    private String mRedPointId;
    /** 红点时间戳 */
    private String mLastTs;
    /** 红点状态信息 */
    private JSONObject mRedPointJson;
    /** 弱引用持有的菜单项所属对象 */
    private WeakReference<TabTag> mOwnerRef;
    /** 弱引用持有的菜单项观察者 */
    private WeakReference<FloatingWindow> mObserverRef;


    public JSONObject getRedPointJson() {
        return mRedPointJson;
    }


    public void setRedPointAndroid(int android) {
        mRedPointAndroid = android;
    }

    public void setOwner(TabTag owner) {
        mOwnerRef = new WeakReference<>(owner);
    }

    public void setObserver(FloatingWindow observer) {
        mObserverRef = new WeakReference<>(observer);
    }


    public MenuItem(JSONObject jsonObject) {

        // Without a uniq_id key every field keeps its default, including a null red-point JSON.
        if (!jsonObject.has("uniq_id")) {
            Logger2.log("mUniqId is not exist");
            return;
        }

        // A parsing exception is logged and leaves whatever fields were already set.
        try {
            parseFields(jsonObject);

        } catch (Exception e) {
            Logger2.error("MenuItem", e);
        }
    }

    /**
     * Skips empty URLs, so when no URL applies the view keeps whatever image it had; otherwise the
     * download runs on the shared TaskExecutor, off the calling thread.
     */
    private void loadImageAsync(final ImageView view, final boolean isClick, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                loadBitmap(view, isClick, url);

            }
        });
    }

    /**
     * 从网络加载图片的bitmap并缓存
     *
     * @param view    ImageView
     * @param isClick 是否是点击后的图标
     * @param url     网络地址
     */
    private void loadBitmap(final ImageView view, final boolean isClick, final String url) {
        try {

            URL loadImageUrl = new URL(url);
            final Bitmap pic = BitmapFactory.decodeStream(loadImageUrl.openStream());
            // The decoded bitmap is cached in the slot chosen by isClick, so later applyImage
            // calls for that state reuse it without a download; the view update is posted because
            // this runs on a worker thread.
            if (pic != null && !pic.isRecycled()) {
                if (isClick) {
                    mClickBitmap = pic;
                } else {
                    mPicBitmap = pic;
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(pic);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把ImageView设置成当前的bitmap
     * 如果bitmap为空，重新加载，加载url中的图片
     *
     * @param view    ImageView
     * @param isClick 是否是点击后的图标
     * @param isLight 淡色模式还是深色模式
     */
    private void applyImage(ImageView view, boolean isClick, boolean isLight) {
        // A cached bitmap wins regardless of isLight, so once a state's image has loaded,
        // switching between light and dark reuses it.
        Bitmap currentBitmap = isClick ? mClickBitmap : mPicBitmap;
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            view.setImageBitmap(currentBitmap);
        } else {
            String url;
            // With isLight true the dark URLs are tried, otherwise the light ones; an empty themed
            // URL falls back to the plain URL for the same state, so a clicked item with no themed
            // click URL uses click_pic_url.
            if (isLight) {
                url = isClick ? mDarkClickPicUrl : mDarkPicUrl;
            } else {
                url = isClick ? mLightClickPicUrl : mLightPicUrl;
            }
            if (!TextUtils.isEmpty(url)) {
                loadImageAsync(view, isClick, url);
            } else {
                loadImageAsync(view, isClick, (isClick ? mClickPicUrl : mPicUrl));
            }

        }
    }

    /**
     * 设置RelativeLayout的背景
     *
     * @param l       RelativeLayout
     * @param isClick 是否是点击后的图标
     */
    private void applyBackground(RelativeLayout l, boolean isClick) {
        // Clicked items get the rounded-corner drawable; all others get a transparent background.
        if (isClick) {
            l.setBackgroundResource(ResUtil.getDrawableId("com_tencent_ysdk_float_window_shape_corner"));
        } else {
            l.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 把TextView设置成深色或者浅色
     *
     * @param view    TextView
     * @param isClick 是否是点击后的图标
     * @param isLight 淡色模式还是深色模式
     */
    private void applyTextColor(TextView view, boolean isClick, boolean isLight) {

        // Clicked text is opaque white; otherwise it is partly transparent white when isLight is
        // true and partly transparent black when not.
        view.setTextColor(
                Color.parseColor(
                        isClick ? "#FFFFFF" :
                                isLight ? "#A6FFFFFF" : "#A6000000"
                )
        );
    }

    /**
     * Leaves mRedPointJson non-null in every case, falling back to an empty object when
     * red_point_h5 is missing or not an object.
     */
    private void parseRedPoint(JSONObject jsonObject) {
        try {
            // getJSONObject throws when the key is missing or not an object, so the catch block
            // supplies the empty fallback.
            mRedPointJson = jsonObject.getJSONObject("red_point_h5");
            if (mRedPointJson == null) {
                mRedPointJson = new JSONObject();
            }
        } catch (JSONException e) {
            mRedPointJson = new JSONObject();
            Logger2.logError("parse red_point_h5 error " + e.getMessage());
        }

    }

    /**
     * 解析对象
     *
     * @param jsonObject 待解析的对象
     */
    private void parseFields(JSONObject jsonObject) {
        // optString and optInt give empty strings and 0 for missing keys, so absent fields end up
        // empty rather than null.
        mJumpUrl = jsonObject.optString("jmp_url");
        mPicUrl = jsonObject.optString("pic_url");
        mTitle = jsonObject.optString("title");
        mUniqId = jsonObject.optString("uniq_id");

        mDarkPicUrl = jsonObject.optString("dark_pic_url");
        mDarkClickPicUrl = jsonObject.optString("dark_click_pic_url");
        mLightPicUrl = jsonObject.optString("light_pic_url");
        mLightClickPicUrl = jsonObject.optString("light_click_pic_url");
        mPicSource = jsonObject.optInt("pic_url_source");
        mRedPointAndroid = jsonObject.optInt("red_point_android");
        // 有可能为空
        if (jsonObject.has("click_pic_url")) {
            mClickPicUrl = jsonObject.optString("click_pic_url");
        }
        // 有可能为空
        if (jsonObject.has("tag")) {
            mTagText = jsonObject.optString("tag");
        }

        mIsNative = jsonObject.optBoolean("is_native");

        // mTag and mTagText end up equal; both are empty when the JSON has no tag.
        mTag = mTagText;

        // red_point_h5 is parsed only when red_point exists, so items without red_point keep a
        // null mRedPointJson, which clearKeys tolerates.
        if (jsonObject.has("red_point")) {
            parseRedPoint(jsonObject);
            // 处理红点信息
            JSONObject redPoint = jsonObject.optJSONObject("red_point");
            if (redPoint == null) {
                return;
            }

            parseRedPointDetail(redPoint);
        }
    }

    /**
     * 解析红点相关参数
     *
     * @param redPoint 含有红点信息的 JSONObject
     */
    private void parseRedPointDetail(JSONObject redPoint) {
        // Positive values count as true, so {"show_me":1,"has_red":0,"id":"a"} sets mShowMe,
        // leaves mHasRed false and ignores the id.
        if (redPoint.has("show_me")) {
            mShowMe = redPoint.optInt("show_me") > 0;
        }

        if (redPoint.has("has_red")) {
            mHasRed = redPoint.optInt("has_red") > 0;
        }

        // id and last_ts are only taken when the item has a red point.
        if (!mHasRed) {
            return;
        }

        if (redPoint.has("id")) {
            String newEventId = redPoint.optString("id");
            // An empty value keeps the earlier one, which is null after construction.
            if (!TextUtils.isEmpty(newEventId)) {
                mRedPointId = newEventId;
            }
        }

        if (redPoint.has("last_ts")) {
            String lastTs = redPoint.optString("last_ts");
            if (!TextUtils.isEmpty(lastTs)) {
                mLastTs = lastTs;
            }
        }
    }


    /**
     * Entry point for styling: image, background and text colour all follow the same isClick and
     * isLight flags.
     */
    public void applyIcon(MenuIcon menuIcon, boolean isClick, boolean isLight) {
        applyImage(menuIcon.iconView, isClick, isLight);
        applyBackground(menuIcon.getLayout(), isClick);
        applyTextColor(menuIcon.textView, isClick, isLight);
    }

    public void setHasRed(boolean hasRed) {
        this.mHasRed = hasRed;
    }

    /**
     * Keys that exist are reset to 0, not removed; when mRedPointJson is null, nothing happens.
     */
    public void clearKeys(String[] keys) {
        if (mRedPointJson == null) {
            return;
        }
        // Each existing key is overwritten with 0, so keys {"a","b"} on {"a":3} give {"a":0} and b
        // stays absent.
        for (String key : keys) {
            if (mRedPointJson.has(key)) {
                try {
                    mRedPointJson.put(key, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getRedPointId() { return mRedPointId; }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public WeakReference<FloatingWindow> getObserverRef() {
        return mObserverRef;
    }

    public WeakReference<TabTag> getOwnerRef() {
        return mOwnerRef;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public int getPicSource() {
        return mPicSource;
    }


    public String getTag() {
        return mTag;
    }


    public boolean isRedPointAndroid() {
        return mRedPointAndroid == 1;
    }


    /**
     * Maps red_point_android 1 to VISIBLE and any other value, including the default 0, to GONE.
     */
    public int getVisibility() {
        return mRedPointAndroid == 1 ? View.VISIBLE : View.GONE;
    }

    public String getTagText() {
        return mTagText;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLastTs() {
        return mLastTs;
    }

    public String getUniqId() {
        return mUniqId;
    }

    public boolean isVisible() {
        // 客户端默认全展示
        return true;
    }

    public boolean isShowMe() {
        return mShowMe;
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "mJumpUrl='" + mJumpUrl + '\'' +
                ", mPicUrl='" + mPicUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mUniqId='" + mUniqId + '\'' +
                ", isNew=" + mHasRed +
                ", isShow=" + mShowMe +
                ", isNative=" + mIsNative +
                '}';
    }

    public static class SimpleMenuItem {
        private int mTabSource;
        private String mIconName = "";

        /**
         * A null item leaves the defaults, source 0 and an empty name, and still becomes an array
         * entry.
         */
        SimpleMenuItem(MenuItem item) {
            if (item == null) {
                return;
            }
            this.mTabSource = item.mPicSource;
            this.mIconName = item.mTitle;
        }

        /**
         * @param info 菜单项列表
         * @return jsonString 菜单项信息
         */
        public static String toJsonArray(List<MenuItem> info) {
            // A null or empty list gives an empty string rather than an empty JSON object.
            if (info == null || info.isEmpty()) {
                return "";
            }
            JSONArray jsonArray = new JSONArray();
            for (MenuItem item : info) {
                // Entries are SimpleMenuItem objects rather than JSONObjects, so org.json writes
                // each one out as the quoted text of its toString.
                jsonArray.put(new SimpleMenuItem(item));
            }

            JSONObject result = new JSONObject();
            try {
                result.put("menuItem", jsonArray);
            } catch (Exception e) {
                // ignore
            }

            return result.toString();
        }


        @Override
        public String toString() {
            return "SimpleMenuItem{" +
                    "tabSource=" + mTabSource +
                    ", iconName='" + mIconName + '\'' +
                    '}';
        }
    }
}
