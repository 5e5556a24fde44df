/*
 * Turns raw touch events on a floating icon into tap, drag and release callbacks on a
 * TouchListener. onTouch dispatches by action. A down arms two main-looper timers. A move beyond a
 * 12-pixel slop cancels tap detection and reports new window coordinates. An up either reports a
 * click or works out a dock side and clamps the final position to the screen. Positions are
 * computed from the WindowManager.LayoutParams given to setLayoutParams, which must be called
 * before the first drag or release because windowParams is read without a null check. Registered
 * notch rules can replace the notch rectangle used when choosing the dock side.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IconTouchStrategy implements IconTouchHelper{
    private static final long tapTimeout = ViewConfiguration.getTapTimeout();
    /**
     * Static, so calling setNotchSupported on one instance switches notch handling for every
     * instance.
     */
    private static boolean notchSupported = false;

    private Context context;
    private WindowManager.LayoutParams windowParams;

    /**
     * Rules are checked in insertion order, and the first one whose intercept returns true
     * supplies the notch bounds.
     */
    private List notchRules = new ArrayList<IconViewInterceptor>();

    /**
     * Raw screen coordinates of the last accepted down; the slop check in isMoved measures against
     * these.
     */
    private float downRawX,downRawY;
    private float rawX, rawY;
    /**
     * Coordinates of the previously processed event, used to turn each move into a delta.
     */
    private float lastRawX,lastRawY;
    private Point position = new Point();

    private TouchListener listener;
    private boolean clicked;
    private boolean pressed;
    private boolean throttled;

    //刘海屏bounds范围
    private Rect notchRect = new Rect();

    /**
     * Clears pressed when the tap window expires, which ends click detection. Clears throttled one
     * second after a down, which lets the next down through.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_ON_DETECT_CLICK://探测点击事件
                    pressed = false;
                    break;
                case MSG_ON_THROTTLE_CLICK://防抖动
                    throttled = false;
                    break;
            }
        }
    };

    public IconTouchStrategy(Context context, TouchListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onTouch(View view, MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // A down that arrives within one second of a previous accepted down that never
                // became a drag is dropped, and the stored down coordinates stay unchanged.
                if(throttled){
                    Logger2.debug(LOG_TAG,"isThrottle");
                    return;
                }
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                // 处理点击事件
                if(handleClick(view))return;
                snapToEdge(view);
                break;
            case MotionEvent.ACTION_MOVE:
                if(isMoved()){
                    onTouchMove(view,event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if(listener != null)listener.onCancel();
                break;
        }
    }

    /**
     * Example: a down at (100, 100) and a current point at (110, 113) give a y distance of 13,
     * which exceeds 12, so the event counts as a drag.
     */
    private boolean isMoved(){
        return Math.abs(rawX - downRawX) > 12.0F || Math.abs(rawY - downRawY) > 12.0F;
    }

    private void onTouchDown(MotionEvent event){
        pressed = true;
        clicked = false;
        throttled = true;
        // If no drag starts and no up arrives within the tap timeout, pressed is cleared and a
        // later up is treated as a release, not a click.
        handler.sendEmptyMessageDelayed(MSG_ON_DETECT_CLICK,tapTimeout);
        handler.sendEmptyMessageDelayed(MSG_ON_THROTTLE_CLICK,1000);

        if(listener != null)listener.onTouchStart();

        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
    }

    private void onTouchMove(View view,MotionEvent event){
        // The first drag move cancels both pending timers, so a drag never becomes a click and the
        // next down is not throttled.
        if(pressed){
            pressed = false;
            throttled = false;
            handler.removeMessages(MSG_ON_DETECT_CLICK);
            handler.removeMessages(MSG_ON_THROTTLE_CLICK);
        }

        if(listener != null){
            // The delta since the previous event is added to the window's current x/y. Example:
            // windowParams.x 200, lastRawX 300 and rawX 340 give position.x 240. The first drag
            // delta includes the whole distance moved since the down point.
            int moveX = (int) (rawX - lastRawX);
            int moveY = (int) (rawY - lastRawY);
            position.x = windowParams.x + moveX;
            position.y = windowParams.y + moveY;
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();

            checkNotch(view,position);

            listener.onMove(position.x,position.y);
        }
    }

    private boolean handleClick(View view){
        // True only while the tap window is still open and no move has cleared pressed. The
        // clicked flag prevents a second onClick for the same press.
        if(pressed){
            if(clicked){
                return true;
            }
            clicked = true;
            handler.removeMessages(MSG_ON_DETECT_CLICK);
            if(listener != null)listener.onClick(view);
            return  true;
        }
        return false;
    }

    private void snapToEdge(View view){
        if(listener != null){
            //根据旧坐标计算出贴边位置
            int moveX = (int) (rawX - lastRawX);
            int moveY = (int) (rawY - lastRawY);
            position.x = windowParams.x + moveX;
            position.y = windowParams.y + moveY;

            checkNotch(view,position);

            // The dock side is chosen from the released position and the current notch rectangle.
            // The position is then clamped for that side before onRelease receives it.
            int edge = IconViewUtils.getDockSide(view,position.x,position.y,getNotchRect());
            Logger2.debug(LOG_TAG,"edge : " + edge);

            clampToBounds(edge,view,position);
            listener.onRelease(position.x,position.y,edge);
        }
    }

    @Override
    public void setLayoutParams(WindowManager.LayoutParams windowParams) {
        this.windowParams = windowParams;
    }

    @Override
    public Rect getNotchRect() {
        return notchRect;
    }

    /**
     * 判断指定点与刘海屏是否重合
     */
    @Override
    public void checkNotch(View view, Point point) {
        this.updateNotchRect(view,point,false);
    }

    /**
     * 判断指定点与刘海屏是否重合
     */
    @Override
    public void checkNotchReversed(View view, Point point) {
        this.updateNotchRect(view,point,true);
    }

    /**
     * Does nothing unless notch support has been enabled. When no rule matches, notchRect keeps
     * whatever bounds an earlier match set.
     */
    private void updateNotchRect(View view, Point point, boolean reverse) {
        if(!notchSupported){
            Logger2.debug(LOG_TAG,"app not support notch");
            return;
        }
        Iterator iterator = notchRules.iterator();
        while (iterator.hasNext()){
            IconViewInterceptor rule = (IconViewInterceptor) iterator.next();
            if(rule.intercept(view,point,reverse)){
                notchRect = rule.getBounds();
                break;
            }
        }
    }

    public void addNotchRule(IconViewInterceptor rule){
        notchRules.add(rule);
    }

    @Override
    public void setNotchSupported(boolean supported) {
        notchSupported = supported;
    }

    /**
     * Side values come from IconViewUtils.getDockSide. Side 1 clamps only y into [0, screenHeight
     * - viewHeight]. Side 3 clamps only x into [0, screenWidth - viewWidth]. Side 2 raises
     * negative x and y to 0, then falls through to the default, which clamps y the same way as
     * side 1 and raises negative x to 0. Example: with screen height 1920 and a measured view
     * height of 120, y 1850 on side 1 becomes 1800.
     */
    private void clampToBounds(int edge, View view, Point position){
        int widthPixels = DensityUtil.getScreenWidth(context);
        int heightPixels = DensityUtil.getScreenHeight(context);
        switch (edge){
            case 1:
                if(position.y < 0){
                    position.y = 0;
                }else if(position.y > heightPixels - view.getMeasuredHeight()){
                    position.y = heightPixels - view.getMeasuredHeight();
                }
                break;
            case 3:
                if(position.x > widthPixels - view.getMeasuredWidth()){
                    position.x = widthPixels - view.getMeasuredWidth();
                }else {
                    if(position.x < 0)position.x = 0;
                }
                break;
            case 2:
                if(position.x < 0)position.x = 0;
                if(position.y < 0)position.y = 0;
                // fall through
            default:
                if(position.y < 0){
                    position.y = 0;
                }else if(position.y > heightPixels - view.getMeasuredHeight()){
                    position.y = heightPixels - view.getMeasuredHeight();
                }
                if(position.x < 0)position.x = 0;
                break;
        }
    }

    private static final String LOG_TAG = "IconViewCommonTouchStrategy";
    /**
     * Distinct message codes for the two handler timers; removeMessages relies on them being
     * different so each timer can be cancelled separately.
     */
    private static final int MSG_ON_DETECT_CLICK = 0x5400;
    private static final int MSG_ON_THROTTLE_CLICK = 0xA800;

}
