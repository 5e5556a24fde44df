/*
 * Shows one floating icon, a side menu and a bottom close zone as panel windows of the current
 * activity, and keeps them in step with touch, click and layout events. Drag callbacks move the
 * icon, attach the close zone while moving, and on release either start the close dialog (icon
 * over the close zone) or dock the icon to an edge. Clicking hides the icon and shows the menu. A
 * layout listener on the activity's decor view reopens the menu when its orientation check
 * changes. The icon's window params are built lazily from a per-user stored position, and the same
 * object is handed to the helpers made in initViews.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FloatIconManager
{
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager;
     * closeAllViews sets it back to null.
     */
    private static volatile FloatIconManager instance = null;
    private Context appContext;
    /**
     * Null before initViews runs and again after closeAllViews.
     */
    private IconView iconView;
    /**
     * Makes initViews run its setup once; only closeAllViews clears it, together with iconView.
     */
    private boolean initialized;
    private FloatMenuView floatMenu;
    private CloseZoneView panelView;
    private View tabView;
    /**
     * The icon window's params, created once by getOrCreateLayoutParams and then changed in place
     * for every move; closeAllViews does not reset it.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private TaskExecutor taskExecutor;
    /**
     * Static, so the value survives closeAllViews; set from the API level here, then possibly
     * overridden by the remote switch in initViews or by setNotchSupport.
     */
    private static boolean notchSupported;
    private IconTouchHelper iconPositioner;
    private PopupCallback iconClickHelper;
    /**
     * Icon position saved at touch start or before a message is shown; the close dialog's cancel
     * path and restoreIconPosition move the icon back here, and move reports send it as the
     * earlier position.
     */
    private Point lastPosition = new Point();
    private IconTouchHelper.TouchListener dragCallback;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private Callback noCloseListener;

    private FloatIconManager() {
        DensityUtil.dp2px(YsdkCore.getInstance().getAppContext(), 44.0f);
        // Drag and click callbacks given to the positioning helper in initViews.
        this.dragCallback = new IconTouchHelper.TouchListener() {
            @Override
            public void onTouchStart() {
                if (iconView != null) {
                    WindowManager.LayoutParams params = getOrCreateLayoutParams();
                    lastPosition.x = params.x;
                    lastPosition.y = params.y;
                }
            }

            @Override
            public void onMove(int x, int y) {
                if (iconView != null) {
                    iconView.stopFade();
                }
                moveIconTo(x, y);
                refreshFloatMenu(x, y);
            }

            @Override
            public void onRelease(int x, int y, int mode) {
                if (iconView == null) {
                    return;
                }
                iconView.stopIconAnimation();
                iconView.cancelAll();
                if (panelView.isOverlapping(iconView.asView())) {
                    hideIconWindow();
                    showNoCloseHint();
                } else {
                    moveIconTo(x, y);
                    iconView.setEdge(mode);
                    iconView.postHideIcon(false, iconView);
                }
                reportIconMove();
                setViewAttached(panelView, false);
                notifyStateChange();
            }

            @Override
            public void onCancel() {
                if (iconView != null) {
                    iconView.cancelAll();
                }
                setViewAttached(panelView, false);
            }

            @Override
            public void onClick(View view) {
                Logger2.debug("YSDK MyWindowManager", "onClick");
                if (view.getAnimation() != null && view.getAnimation().hasStarted()) {
                    return;
                }
                onIconClicked();
            }
        };
        // Runs on every layout pass of the decor view, so it must stay cheap when nothing has
        // changed.
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (floatMenu == null) {
                    return;
                }
                boolean currentAllowed = isFloatMenuAllowed(YsdkCore.getInstance().getCurrentActivity());
                // If the menu's orientation check disagrees with its current orientation, the menu
                // is detached and opened again 10 ms later through the full click path. That path
                // also hides the icon and reports a click.
                if (currentAllowed != floatMenu.isLandscape()) {
                    Logger2.debug("YSDK MyWindowManager", "横竖屏发生变化");
                    hideFloatWindow();
                    TaskExecutor.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onIconClicked();
                        }
                    }, 10);
                }
                Logger2.debug("YSDK MyWindowManager", "屏幕方向发生变化");
            }
        };
        // Result of the close dialog: onFailure is the user declining the close, and onSuccess is
        // the user confirming it.
        this.noCloseListener = new Callback() {
            @Override
            public void onFailure() {
                Logger2.debug("YSDK MyWindowManager", "onNoCloseClick");
                if (iconView == null) {
                    return;
                }
                iconView.stopFade();
                iconView.cancelAll();
                // Must run before the update below, because updateIconPosition ignores an icon
                // that is not VISIBLE.
                iconView.asView().setVisibility(View.VISIBLE);
                // Moves the icon back to where the drag began and, through save = true, stores
                // that spot as the user's position.
                updateIconPosition(lastPosition.x, lastPosition.y, true, false);
                iconView.postHideIcon(false, iconView);
            }

            @Override
            public void onSuccess() {
                hideIconWindow();
                if (iconView != null) {
                    iconView.asView().setVisibility(View.GONE);
                }
            }
        };
        this.appContext = YsdkCore.getInstance().getAppContext();
        YsdkCore.getInstance().isInitialized();
        this.taskExecutor = TaskExecutor.getInstance();
        this.floatMenu = new FloatMenuView(this.appContext);
        this.panelView = new CloseZoneView(this.appContext);
        // API 28 or higher turns notch support on by default.
        notchSupported = Build.VERSION.SDK_INT >= 28;
    }

    /**
     * The listener is removed before it is added, so showing the menu again and again leaves one
     * registration. Only activities whose declared orientation is not one of the fixed values get
     * the listener.
     */
    private void registerLayoutListener() {
        Activity activity = YsdkCore.getInstance().getCurrentActivity();
        if (Build.VERSION.SDK_INT >= 16 && isActivityRotationAllowed(activity)) {
            ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
            vto.removeOnGlobalLayoutListener(this.layoutListener);
            vto.addOnGlobalLayoutListener(this.layoutListener);
        }
    }

    /**
     * x and y are not used. Attaches the close zone and highlights it while the icon overlaps it.
     * tabView is attached as well, and setViewAttached ignores it when it is null.
     */
    private void refreshFloatMenu(int x, int y) {
        CloseZoneView panel = this.panelView;
        if (panel == null) {
            return;
        }
        setViewAttached(panel, true);
        // Makes sure the icon params exist before the overlap check reads the icon view.
        getOrCreateLayoutParams();
        CloseZoneView panel2 = this.panelView;
        panel2.setHighlighted(panel2.isOverlapping(this.iconView.asView()));
        setViewAttached(this.tabView, true);
    }

    /**
     * forceFront chooses flags 552 instead of 40, the same value getOrCreateLayoutParams starts
     * with. The dock edge comes from the new top-left corner and the notch rectangle. Only when
     * save is true is the position written under the current login's open_id, so the positions
     * from a drag are not stored.
     */
    private void updateIconPosition(int x, int y, boolean save, boolean forceFront) {
        IconView icon = this.iconView;
        // Only a VISIBLE icon is moved; a hidden or gone icon keeps its old layout params.
        if (icon == null || icon.asView().getVisibility() != View.VISIBLE) {
            return;
        }
        WindowManager.LayoutParams params = getOrCreateLayoutParams();
        params.x = x;
        params.y = y;
        params.flags = forceFront ? 552 : 40;
        int mode = IconViewUtils.getDockSide(this.iconView.asView(), params.x, params.y, this.iconPositioner.getNotchRect());
        getWindowManager().updateViewLayout(this.iconView.asView(), params);
        this.iconView.setEdge(mode);
        if (save) {
            IconPrefs.saveIconPosition(UserApi.getInstance().getLoginRecord().open_id, params.x, params.y);
        }
    }

    // Moves the icon to the edge it is docked to, leaving half of it off screen
    private void correctInitialLocation(Point location) {
        // On the right edge, the navigation-bar height is subtracted as well as the icon width.
        // For example, a 1080-px screen, a 100-px icon and a 0-px bar give x = 980, then 1030
        // after the half-width shift, if the notch check leaves x alone.
        int screenWidth = DensityUtil.getScreenWidth(YsdkCore.getInstance().getCurrentActivity());
        int screenHeight = DensityUtil.getScreenHeight(YsdkCore.getInstance().getCurrentActivity());
        int statusBarHeight = DensityUtil.getNavigationBarHeight(YsdkCore.getInstance().getCurrentActivity());
        int i = this.iconView.getEdge();
        Logger2.debug("YSDK MyWindowManager", "iconViewLocationInitCorrect edge = " + i);
        // Edge 1 pins x to the right, 2 pins y to the top, 3 pins y to the bottom, and any other
        // value pins x to the left. The notch check runs before the half-size shift.
        switch (i) {
            case 1:
                location.x = (screenWidth - this.iconView.getIconWidth()) - statusBarHeight;
                positionView(this.iconView.asView(), location);
                location.x = (int) (location.x + (this.iconView.getIconWidth() / 2.0f));
                break;
            case 2:
                location.y = 0;
                positionView(this.iconView.asView(), location);
                location.y = (int) (location.y - (this.iconView.getIconHeight() / 2.0f));
                break;
            case 3:
                location.y = screenHeight - this.iconView.getIconHeight();
                positionView(this.iconView.asView(), location);
                location.y = (int) (location.y + (this.iconView.getIconHeight() / 2.0f));
                break;
            default:
                location.x = 0;
                positionView(this.iconView.asView(), location);
                location.x = (int) (location.x - (this.iconView.getIconWidth() / 2.0f));
                break;
        }
        Logger2.debug("YSDK MyWindowManager", "iconViewLocationInitCorrect location = " + location.toString());
    }

    /**
     * With no positioning helper yet, the location is left unchanged.
     */
    private void positionView(View view, Point location) {
        IconTouchHelper helper = this.iconPositioner;
        if (helper != null) {
            helper.checkNotch(view, location);
        }
    }

    private void loadMenuItems(String[] items) {
        this.floatMenu.setIconArgs(items);
    }

    /**
     * The flag is cleared before the report is sent, so a second call returns early and reports
     * nothing.
     */
    private void clearRedPoint() {
        if (!IconConfig.getInstance().hasRedPoint()) {
            return;
        }
        IconConfig.getInstance().setRedPoint(false);
        this.iconView.setRedDotsVisible(false);
        reportIconEvent("icon_red_point");
    }

    private void moveIconTo(int x, int y) {
        updateIconPosition(x, y, false, false);
    }

    /**
     * Queues a request carrying the current login's open id, access token and platform together
     * with the given name; setFloatTabs passes its whole tab string here.
     */
    private void reportIconEvent(String eventName) {
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        CleanBadgesRequest request = new CleanBadgesRequest(ret.open_id, ret.getAccessToken(), ePlatform.getEnum(ret.platform), eventName);
        HttpRequestDispatcher.getInstance().enqueue(request);
    }

    private boolean isFloatMenuAllowed(Activity activity) {
        return this.floatMenu.isLandscapeScreen(activity);
    }

    /**
     * Entries must match exactly: "float_tab2" or " float_tab" with a leading space do not count.
     * An empty string has no match.
     */
    private static boolean containsFloatTab(String tabs) {
        String[] parts = tabs.split(",");
        for (String part : parts) {
            if (part.equals("float_tab")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first call sizes the params to the icon, so iconView must already exist. x and y come
     * from the position stored for the current open id. A stored y of zero or less falls back to
     * 92 dp, so a saved y of 0 is never restored, while x is used as stored.
     */
    private WindowManager.LayoutParams getOrCreateLayoutParams() {
        if (this.layoutParams != null) {
            return this.layoutParams;
        }
        this.layoutParams = createLayoutParams();
        this.layoutParams.width = this.iconView.getIconWidth();
        this.layoutParams.height = this.iconView.getIconHeight();
        int locationXFromStorage = IconPrefs.getIconViewX(UserApi.getInstance().getLoginRecord().open_id);
        int locationYFromStorage = IconPrefs.getIconViewY(UserApi.getInstance().getLoginRecord().open_id);
        if (locationYFromStorage <= 0) {
            locationYFromStorage = DensityUtil.dp2px(YsdkCore.getInstance().getAppContext(), 92.0f);
        }
        Point initialLocation = new Point(locationXFromStorage, locationYFromStorage);
        this.layoutParams.x = initialLocation.x;
        this.layoutParams.y = initialLocation.y;
        Logger2.debug("YSDK MyWindowManager", "init x : " + initialLocation.x + " , y : " + initialLocation.y + " , locationXFromStorage : " + locationXFromStorage + " , locationYFromStorage : " + locationYFromStorage);
        this.layoutParams.flags = 552;
        return this.layoutParams;
    }

    /**
     * Double-checked locking: the lock is taken only while instance is null.
     */
    public static FloatIconManager getInstance() {
        if (instance == null) {
            synchronized (FloatIconManager.class) {
                if (instance == null) {
                    instance = new FloatIconManager();
                }
            }
        }
        return instance;
    }

    /**
     * An empty URL logs an error and returns before initViews. Otherwise the image is downloaded
     * and decoded in a background task. If decoding fails or the icon has been closed in the
     * meantime, the current image stays; exceptions are only logged.
     */
    private void updateIconImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            Logger2.error("YSDK MyWindowManager", "Icon URL is Empty can`t update");
            return;
        }
        initViews();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.taskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    java.io.InputStream inputStream = new URL(url).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap == null || iconView == null) {
                        return;
                    }
                    iconView.setIconBitmap(bitmap);
                } catch (Exception e) {
                    Logger2.logException("YSDK MyWindowManager", e);
                }
            }
        });
    }

    /**
     * Both positions are formatted as "{x,y}", for example "{0,300}" before and "{-50,300}" after
     * a drag that docked the icon left.
     */
    private Map buildReportParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("iconPrePosition", "{" + this.lastPosition.x + "," + this.lastPosition.y + "}");
        WindowManager.LayoutParams lp = getOrCreateLayoutParams();
        params.put("iconAftPosition", "{" + lp.x + "," + lp.y + "}");
        params.put("icon_source", String.valueOf(IconConfig.getInstance().getIconSource()));
        return params;
    }

    /**
     * Resizes both the window and the view to the icon's current size, only when the icon's edge
     * offset is nonzero, and returns whether it did so.
     */
    private boolean refreshIconSize() {
        if (this.iconView == null) {
            return false;
        }
        boolean refreshed = false;

        if (this.iconView.getEdgeOffset() != 0) {
            refreshed = true;
        }
        if (refreshed) {
            WindowManager.LayoutParams lp = getOrCreateLayoutParams();
            lp.width = this.iconView.getIconWidth();
            lp.height = this.iconView.getIconHeight();
            ViewGroup.LayoutParams iconLp = this.iconView.asView().getLayoutParams();
            iconLp.width = this.iconView.getIconWidth();
            iconLp.height = this.iconView.getIconHeight();
            this.iconView.asView().setLayoutParams(iconLp);
            getWindowManager().updateViewLayout(this.iconView.asView(), lp);
        }
        return refreshed;
    }

    /**
     * If the dialog is not needed, the icon is just set GONE without asking. Otherwise the
     * dialog's answer comes back through noCloseListener.
     */
    private void showNoCloseHint() {

        if (!IconCloseDialog.isIconNeeded()) {
            if (this.iconView != null) {
                this.iconView.asView().setVisibility(View.GONE);
            }
            return;
        }
        DialogUtils.show(new IconCloseDialog(YsdkCore.getInstance().getCurrentActivity(), this.noCloseListener));
    }

    /**
     * Does nothing until closeAllViews clears the flag. The remote switch value "1" forces notch
     * support on, "2" forces it off, and any other value keeps the current setting.
     */
    private void initViews() {
        if (this.initialized) {
            return;
        }
        this.iconPositioner = ChainFactory.createChain(YsdkCore.getInstance(), this.dragCallback);
        String notchStatus = SwitchConfig.getString("YSDK_ICON_NOTCH_SUPPORT_STATUS", "0");
        if ("1".equals(notchStatus)) {
            notchSupported = true;
        } else if ("2".equals(notchStatus)) {
            notchSupported = false;
        }
        this.iconPositioner.setNotchSupported(notchSupported);
        // Created before any getOrCreateLayoutParams call below, because the first call reads this
        // view's size.
        this.iconView = new FloatingIconView(this.appContext, this.iconPositioner);
        // The icon starts semi-transparent at 35% alpha.
        this.iconView.asView().setAlpha(0.35f);
        if (this.iconView instanceof MessageIconView) {
            MessageAnimator animator = new MessageAnimator(getOrCreateLayoutParams());
            ((MessageIconView) this.iconView).setMessageAnimator(animator);
        }
        // The click animator, the edge animator and the positioning helper all receive the params
        // object returned by getOrCreateLayoutParams.
        this.iconClickHelper = new FloatWindowEdgeAnimator(this.iconPositioner, getOrCreateLayoutParams(), getWindowManager());
        EdgeSnapAnimator edgeHelper = new EdgeSnapAnimator(getOrCreateLayoutParams(), getWindowManager(), this.iconPositioner);
        this.iconView.setEdgeCallback(edgeHelper);
        this.iconView.setDockListener(this.iconClickHelper);
        this.iconPositioner.setLayoutParams(getOrCreateLayoutParams());
        this.initialized = true;
    }

    /**
     * The red-point state is read before clearRedPoint runs, so the click report records the state
     * the user saw. The report is sent only if the icon still exists after the icon is hidden and
     * the menu is shown.
     */
    private void onIconClicked() {
        if (this.iconView != null) {
            this.iconClickHelper.onViewReady(this.iconView.asView());
        }
        boolean hasRedPoint = IconConfig.getInstance().isRedPointShown();
        refreshIconSize();
        hideIconWindow();
        showFloatWindow();
        clearRedPoint();
        if (this.iconView != null) {
            Map<String, String> params = new HashMap<>();
            params.put("icon_source", String.valueOf(IconConfig.getInstance().getIconSource()));
            params.put("redpoint_status", hasRedPoint ? "1" : "0");
            EventReporter.reportEventWithCallback("YSDK_Icon_CLICK_ICON", 0, "onClick", params, ReportType.Click, "icon");
        }
    }

    /**
     * Reports the drag's start and end positions with the current time.
     */
    private void reportIconMove() {
        long timestamp = System.currentTimeMillis();
        EventReporter2.reportUserEvent("YSDK_Icon_Move_Icon", 0, "icon move", buildReportParams(), timestamp, true);
    }

    /**
     * Selects the tab, then runs the whole click path, which hides the icon and shows the menu.
     */
    public void onTabSelected(int index) {
        this.floatMenu.setSelectedIndex(index);
        onIconClicked();
    }

    /**
     * Uses the parent as the test for being attached, so repeated calls do nothing extra. When
     * attaching, the view's own layout params are used and must be set first. Window errors are
     * logged, not thrown.
     */
    public void setViewAttached(View view, boolean attach) {
        if (view == null) {
            return;
        }
        try {
            if (attach) {
                if (view.getParent() == null) {
                    getWindowManager().addView(view, view.getLayoutParams());
                }
            } else if (view.getParent() != null) {
                getWindowManager().removeView(view);
            }
        } catch (Exception e) {
            Logger2.logException("YSDK MyWindowManager", e);
        }
    }

    /**
     * Only message-capable icons are handled; layoutParams is read directly, so it must already
     * exist.
     */
    public void updateMsgItem(MsgItem msgItem) {
        if (!(this.iconView instanceof MessageIconView)) {
            return;
        }
        this.lastPosition.x = this.layoutParams.x;
        this.lastPosition.y = this.layoutParams.y;
        ((MessageIconView) this.iconView).showMessage(msgItem);
    }

    /**
     * The "float_tab" placeholder is replaced with the current menu icon's tag text, or kept if
     * there is none, and the badge is cleared in a posted task. For example, "a,float_tab" with
     * tag "gift" becomes "a,gift". replace changes every occurrence, even inside longer entries.
     */
    public void setFloatTabs(String tabs) {
        String displayTabs = tabs;
        String targetTag = "float_tab";
        if (containsFloatTab(displayTabs)) {
            if (this.floatMenu != null) {
                String tagName = targetTag;
                if (this.floatMenu.getCurrentIcon() != null) {
                    tagName = this.floatMenu.getCurrentIcon().getTagText();
                }
                displayTabs = displayTabs.replace(targetTag, tagName);
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (floatMenu != null) {
                            floatMenu.clearItemBadge();
                        }
                    }
                });
            }
        }
        String[] items = displayTabs.split(",");
        loadMenuItems(items);
        reportIconEvent(displayTabs);
    }

    /**
     * Stores the setting for helpers made later and pushes it to any existing one.
     */
    public void setNotchSupport(boolean support) {
        notchSupported = support;
        if (this.iconPositioner != null) {
            this.iconPositioner.setNotchSupported(support);
        }
    }

    /**
     * Only the four fixed orientation values 0, 1, 11 and 12 count as not allowed; any other value
     * counts as allowed. A lookup failure is logged and also counts as not allowed.
     */
    public boolean isActivityRotationAllowed(Activity activity) {
        try {
            ActivityInfo actInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            int orientation = actInfo.screenOrientation;
            if (orientation != 0 && orientation != 1 && orientation != 11 && orientation != 12) {
                Logger2.debug("YSDK MyWindowManager", "isActivityRotationAllowed true");
                return true;
            }
            Logger2.debug("YSDK MyWindowManager", "isActivityRotationAllowed false");
            return false;
        } catch (Exception e) {
            Logger2.error("YSDK MyWindowManager", "isActivityRotationAllowed e:" + e);
            return false;
        }
    }

    /**
     * initViews runs first; the menu itself is created in the constructor.
     */
    public void updateFloatMenuState(boolean hasUnread) {
        initViews();
        this.floatMenu.setWebDarkMode(hasUnread);
    }

    /**
     * removeView failures are swallowed because a view may not be attached. Clearing instance
     * makes the next getInstance build new menu and close-zone views. The layout listener is not
     * unregistered here.
     */
    public void closeAllViews() {
        Logger2.debug("YSDK MyWindowManager", "closeAllView");
        if (this.iconView != null) {
            this.iconView.asView().setVisibility(View.GONE);
            this.iconView.cancelAll();
            try {
                getWindowManager().removeView(this.iconView.asView());
            } catch (Exception e) {
            }
            this.iconView = null;
            this.initialized = false;
        }
        if (this.floatMenu != null) {
            this.floatMenu.setVisibility(View.GONE);
            this.floatMenu.release();
            try {
                getWindowManager().removeView(this.floatMenu);
            } catch (Exception e) {
            }
            this.floatMenu = null;
        }
        if (this.panelView != null) {
            this.panelView.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(this.panelView);
            } catch (Exception e) {
            }
            this.panelView = null;
        }
        instance = null;
    }

    /**
     * Returns -1 once the menu has been released.
     */
    public int getTabIndex(String tag) {
        if (this.floatMenu == null) {
            return -1;
        }
        return this.floatMenu.indexOfIcon(tag);
    }

    public WindowManager.LayoutParams createLayoutParams() {
        // A sub-window of the activity, so no overlay permission is needed.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        // SHORT_EDGES lets the window draw into the notch area; the field is only written above
        // API 28.
        if (Build.VERSION.SDK_INT > 28) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // x and y count from the top-left corner.
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    public BrowserController loadH5Page(String url) {
        Logger2.debug("YSDK MyWindowManager", "loadUrlInH5Async");
        initViews();
        return this.floatMenu.loadH5Url(url);
    }

    public JSONObject getTabInfoJson() {
        return this.floatMenu.getCurrentIconInfo();
    }

    /**
     * Synchronized so that concurrent calls cannot each add the icon window.
     */
    public synchronized void showIconWindow(String iconUrl) {
        Logger2.debug("YSDK MyWindowManager", "showIconWindow");
        // An attached icon is just shown again, skipping config checks, repositioning and the show
        // report.
        if (this.iconView != null && this.iconView.asView().getParent() != null) {
            this.iconView.hideAfterDelay();
            return;
        }
        // Nothing is shown in the cloud environment.
        if (UserLoginManager.getInstance().isCloudEnv()) {
            return;
        }
        initViews();
        if (!IconConfig.getInstance().isIconEnabled()) {
            Logger2.debug("YSDK MyWindowManager", "icon can't be showed by config ");
            return;
        }
        if (!IconConfig.getInstance().isSandboxAllowed()) {
            Logger2.debug("YSDK MyWindowManager", "icon can't be showed by sandbox config ");
            return;
        }
        this.floatMenu.initCloudConfig();
        WindowManager.LayoutParams dockParams = createLayoutParams();
        // The close zone is a full-width, wrap-height strip docked to the bottom.
        dockParams.gravity = Gravity.BOTTOM;
        dockParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dockParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.panelView.setLayoutParams(dockParams);
        this.panelView.active = true;
        WindowManager.LayoutParams iconParams = getOrCreateLayoutParams();
        // The dock side is worked out from the stored position, then correctInitialLocation pins
        // the icon to that edge before the window is added.
        int mode = IconViewUtils.getDockSide(this.iconView.asView(), iconParams.x, iconParams.y, this.iconPositioner.getNotchRect());
        this.iconView.setEdge(mode);
        Point tempLocation = new Point(iconParams.x, iconParams.y);
        correctInitialLocation(tempLocation);
        iconParams.x = tempLocation.x;
        iconParams.y = tempLocation.y;
        this.iconView.asView().setLayoutParams(iconParams);
        if (this.iconView.asView().getParent() != null) {
            getWindowManager().updateViewLayout(this.iconView.asView(), iconParams);
        } else {
            getWindowManager().addView(this.iconView.asView(), iconParams);
        }
        // A null URL, as passed by restoreIconPosition, only logs and keeps the current image.
        updateIconImage(iconUrl);
        boolean hasBadge = IconConfig.getInstance().hasRedPoint();
        this.iconView.setRedDotsVisible(hasBadge);
        this.iconView.asView().setVisibility(View.VISIBLE);
        this.iconView.startFadeIn();
        Map reportData = new HashMap();
        reportData.put("icon_source", String.valueOf(IconConfig.getInstance().getIconSource()));
        reportData.put("redpoint_status", hasBadge ? "1" : "0");
        EventReporter.reportEventWithCallback("YSDK_Icon_SHOW_ICON", 0, "showIconWindow", reportData, ReportType.Show, "icon");
    }

    /**
     * Taken from the current activity on first use and cached, so later calls reuse it.
     */
    public WindowManager getWindowManager() {
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) YsdkCore.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return this.windowManager;
    }

    public void hideFloatWindow() {
        Logger2.debug("YSDK MyWindowManager", "hideFloatWindow");
        if (this.floatMenu != null) {
            setViewAttached(this.floatMenu, false);
        }
        unregisterLayoutListener();
    }

    /**
     * Fades the icon out without removing its window, so a later showIconWindow takes its early
     * path. The removal event is reported even when there is no icon.
     */
    public void hideIconWindow() {
        Logger2.debug("YSDK MyWindowManager", "hideIconWindow");
        if (this.iconView != null) {
            this.iconView.fadeOutNow();
        }
        Map reportData = new HashMap();
        reportData.put("icon_source", String.valueOf(IconConfig.getInstance().getIconSource()));
        EventReporter.reportEventWithCallback("YSDK_Icon_REMOVE_ICON", 0, "removeGameAssistantAsync", reportData, ReportType.Click, "icon");
    }

    public void onPause() {
        Logger2.debug("YSDK MyWindowManager", "onPause");
    }

    public void onResume() {
        Logger2.debug("YSDK MyWindowManager", "onResume");
    }

    public void unregisterLayoutListener() {
        Activity activity = YsdkCore.getInstance().getCurrentActivity();
        if (Build.VERSION.SDK_INT >= 16 && isActivityRotationAllowed(activity)) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }
    }

    /**
     * layoutParams must already exist. If the icon is still attached, showIconWindow takes its
     * early path, which does not call updateViewLayout.
     */
    public void restoreIconPosition() {
        this.layoutParams.x = this.lastPosition.x;
        this.layoutParams.y = this.lastPosition.y;
        showIconWindow(null);
    }

    /**
     * Layout-listener registration is posted 100 ms later. The menu is placed at the start edge,
     * centred vertically, with the notch offset from checkNotchReversed applied through
     * updateSpacerSize.
     */
    public void showFloatWindow() {
        Logger2.debug("YSDK MyWindowManager", "showFloatWindow");
        if (!IconConfig.getInstance().isIconEnabled()) {
            Logger2.debug("YSDK MyWindowManager", "float menu can't be showed by config ");
            return;
        }
        if (!IconConfig.getInstance().isSandboxAllowed()) {
            Logger2.debug("YSDK MyWindowManager", "float menu can't be showed by sandbox config ");
            return;
        }
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                registerLayoutListener();
            }
        }, 100);
        initViews();
        boolean isAllowed = isFloatMenuAllowed(YsdkCore.getInstance().getCurrentActivity());
        this.floatMenu.animateSidebar(isAllowed);
        WindowManager.LayoutParams params = createLayoutParams();
        Point menuOffset = new Point(0, 0);
        this.iconPositioner.checkNotchReversed(this.floatMenu, menuOffset);
        Logger2.debug("YSDK MyWindowManager", menuOffset.toString());
        this.floatMenu.updateSpacerSize(params, menuOffset);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.floatMenu.setLayoutParams(params);
        this.floatMenu.updateOrientation(isAllowed);
        System.currentTimeMillis();
        this.floatMenu.isReady = true;
        setViewAttached(this.floatMenu, true);
        // A random UUID without its dashes, 32 hex characters, identifies this show event.
        String reportSource = UUID.randomUUID().toString().replace("-", "");
        EventReporter.ReportParams reportParams = new EventReporter.ReportParams();
        reportParams.setEventId("YSDK_Icon_FLOAT_SHOW");
        reportParams.setEventLevel(0);
        reportParams.setEventDesc("showFloatWindow");
        reportParams.setMonitorTarget(WindowType.FloatWindow);
        reportParams.setEventSubType("1");
        reportParams.setEventSource(reportSource);
        reportParams.setReportCallback(ReportType.Show);
        reportParams.setEventExtra("floatWindow");
        List<MenuItem> menuItems = IconConfig.getInstance().getMenuItems();
        // Only the first menu item's title and picture source go into the report.
        if (menuItems != null && menuItems.size() > 0) {
            MenuItem firstItem = menuItems.get(0);
            Map extraParams = new HashMap();
            extraParams.put("iconName", firstItem.getTitle());
            extraParams.put("tab_source", String.valueOf(firstItem.getPicSource()));
            reportParams.setEventParams(extraParams);
        }
        EventReporter.report(reportParams);
    }

    /**
     * Calls initViews first, so after closeAllViews this creates a new icon before updating its
     * badge.
     */
    public void notifyStateChange() {
        initViews();
        if (this.iconView != null) {
            Log.d(RedPointManager.tag, "Icon notifyStateChange updateViewRed point");
            boolean hasBadge = IconConfig.getInstance().hasRedPoint();
            this.iconView.setRedDotsVisible(hasBadge);
        } else {
            Log.d(RedPointManager.tag, "Icon notifyStateChange has no Icon to be show");
        }
    }

}
