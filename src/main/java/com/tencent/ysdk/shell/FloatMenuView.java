/*
 * Provides a floating menu panel built from a landscape or portrait layout: a side bar of tabs,
 * each of which shows either a native view or an embedded web page. The constructor inflates and
 * wires the views. initCloudConfig then applies the theme and background once, guarded by a static
 * flag. updateOrientation rebuilds everything when the orientation changes, and rebuilds the tab
 * list on every call. Tab clicks move the currentIndex/previousIndex selection, clear red points,
 * load content and report click, exposure and duration events. The back key, outside touches,
 * swipes, close controls and the browser's finish callback all end up hiding this window and
 * reporting how it was closed.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.IconCache;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.floatingwindow.RoundCornerImageView;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FloatMenuView extends RelativeLayout implements OnTouchListener {

	/**
	 * Static, so it is shared by every instance; initCloudConfig sets it and release clears it, so
	 * theme and background are applied once per release cycle.
	 */
	private static boolean hasInitConfig = false;
	private static final int lightBackgroundColor = Color.parseColor("#F5F6F9");
	private static final int darkBackgroundColor = Color.parseColor("#202127");
	/**
	 * The text colors pair with the opposite theme: applyTheme uses lightTextColor on the dark
	 * background and darkTextColor on the light one.
	 */
	private static final int darkTextColor = Color.parseColor("#A6000000");
	private static final int lightTextColor = Color.parseColor("#A6FFFFFF");
	/**
	 * Tab to select on the next buildIconItems; clampSelectedIndex resets it to 0 when it falls
	 * outside iconList.
	 */
	private int selectedIndex = 0;
	private RoundCornerImageView messageIcon;
	private TextView nickNameView;
	private LinearLayout itemContainer;
	private LinearLayout emptyAreaView;
	private RelativeLayout sideBar;
	private RelativeLayout sideBarBackground;
	private RelativeLayout floatIconLayout;
	private FrameLayout nativeViewContainer; 
	private FloatWindowWebView webView;
	private ImageView bafuImage;
	private View spacerView;
	private ImageView closeImage;
	private Context appContext;
	/**
	 * Holds MenuItem entries from IconConfig; itemViewList holds the matching MenuIcon views at
	 * the same indexes.
	 */
	List iconList;
	List itemViewList;
	private BrowserController webController;
	private boolean isLandscape;
	private int currentIndex = 0; 
	/**
	 * -1 means nothing was highlighted before, so updateItemSelection has no previous icon to
	 * unhighlight.
	 */
	private int previousIndex = -1;
	/**
	 * Title and start time of the tab being shown, used by reportTabDuration; an empty name
	 * suppresses that report.
	 */
	private  String lastIconName = "";
	private long showStartTime = 0;
	private String currentH5Url = "";
	private boolean firstIconShown = false;
	private boolean isDarkMode = true;   
	/**
	 * Set once buildIconItems has selected an item, which makes the preload idle handler skip its
	 * load.
	 */
	private boolean isDataReady = false; 
	private Context hostContext = null;  
	private Button closeButton;
	/**
	 * Touch state for onTouch: down position, last move x, and the last horizontal velocity in
	 * pixels per second.
	 */
	private int touchDownX;
	private int lastTouchX;
	private int touchDownY;
	private float xVelocity;
	private VelocityTracker velocityTracker;
	/**
	 * True while slideOut's animation runs, so back presses and touches cannot start a second
	 * slide.
	 */
	private boolean isAnimating;
	public volatile  boolean isReady ;

	/**
	 * Order matters: initContext decides isLandscape, which initViews needs to pick a layout, and
	 * the later calls need the views that initViews looked up.
	 */
	public FloatMenuView(Context context) {
		super(context);

		hostContext = context;
		initContext(context);
		initViews(context);
		bindClickListeners();
		applyScreenLayout(YsdkCore.getInstance().getCurrentActivity(), isLandscape);
	}

	/**
	 * Example: with 3 items, a selectedIndex of 5 or -1 becomes 0.
	 */
	private void clampSelectedIndex() {
		if (selectedIndex < 0 || selectedIndex >= iconList.size()) {
			selectedIndex = 0;
		}
	}

	/**
	 * Portrait only. The web view height is 70% of the screen minus the side bar height; for
	 * example, a 2000 px screen and a 200 px side bar give 1400 - 200 = 1200. A non-positive
	 * result leaves the height unchanged.
	 */
	private void applyScreenLayout(Activity curActivity, boolean bLandscape)
	{
		if(bLandscape) return;
		int screenHeight = DensityUtil.getScreenHeight(curActivity);
		int screenWidth = DensityUtil.getScreenWidth(curActivity);

		int sideBarHeight = sideBar.getLayoutParams().height;
		int floatWebViewHeight = (int) (screenHeight * 0.7) - sideBarHeight;
		if(webView != null && floatWebViewHeight > 0){
			ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
			layoutParams.height = floatWebViewHeight;
			webView.setLayoutParams(layoutParams);
		}
		Logger2.debug("YSDK.FloatMenuView", "screenHeight:" + screenHeight + ", screenWidth:" + screenWidth + ", sideBarHeight:" + sideBarHeight 
			+ ", floatWebViewHeight:" + floatWebViewHeight);
		if(webView != null){
			webView.hideCloseButton();
		}

		closeButton = (Button) this.findViewById(ResUtil.getId("com_tencent_ysdk_float_window_close_button"));
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dims the button as press feedback; closeFloatWindow restores alpha to 1.
				closeButton.setAlpha(0.6f);
				closeFloatWindow("1");
			}
		});
	}
	
	private void initContext(Context context)
	{
		this.appContext = context;
		// Any orientation other than portrait counts as landscape here, which later selects the
		// landscape layout.
		this.isLandscape = isLandscapeScreen(YsdkCore.getInstance().getCurrentActivity());
		YsdkCore.getInstance().getAppContext();
	}

	/**
	 * Obtains a tracker lazily on the first event after a recycle, so each gesture gets a fresh
	 * tracker.
	 */
	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private int computeXVelocity() {
		// Units of 1000 give pixels per second; a negative x velocity means a leftward motion.
		velocityTracker.computeCurrentVelocity(1000);
		return (int) velocityTracker.getXVelocity();
	}

	private void recycleVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}
	/**
	 * Accepts only a reply with ret 0 and info_type 1. It caches the first person's id, nickname
	 * and picture, then shows that avatar and nickname. Any exception, such as an empty persons
	 * vector, is caught and printed.
	 */
	private class UserInfoListener implements UserRelationListener {
		public void OnRelationNotify(UserRelationRet relationRet) {
			if (relationRet.ret != 0 || 1 != relationRet.info_type) {
				Logger2.warn("query user info is bad");
				return;
			}
			try {
				PersonInfo person = relationRet.persons.firstElement();
				IconCache.getInstance().setIconInfo(person.openId, person.nickName, person.pictureMiddle);
				IconCache.getInstance().applyIconTo(messageIcon);
				nickNameView.setText(person.nickName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Binds the shared controller for this web view under key 1 and hides its own close button.
	 * onStart reports an exposure. onFinish maps finishState 3 to close type "3", 2 to "2", and
	 * anything else to "1", then closes the window.
	 */
	private void setupWebView(FloatWindowWebView view) {
		webController = WebBrowserManager.getOrCreateForView(1, view);
		webController.setCloseButtonVisible(false);
		webController.setMode(BrowserController.BrowserMode.FLOAT_MENU);
		webController.setListener(new BrowserController.BrowserListener() {
			@Override
			public void onStart() {
				ViewParent tempPrent = getParent();
				Logger2.debug("YSDK.FloatMenuView", "onPageFinish " + (tempPrent == null));
				reportExposure();
			}

			@Override
			public void onRelease() {
			}

			@Override
			public void onFinish(int finishState) {
				String closeType = "1";
				if (finishState == 3) {
					closeType = "3";
				} else if (finishState == 2) {
					closeType = "2";
				}
				closeFloatWindow(closeType);
			}
		});
	}

	/**
	 * Both branches use the same inflater; only the layout name differs by orientation. The layout
	 * is inflated into this view, and its children are then looked up by resource name.
	 */
	private void initViews(Context context) {
		String layoutName;
		LayoutInflater inflater;
		if (this.isLandscape) {
			layoutName = "com_tencent_ysdk_icon_float_menu_view_landscape_v2";
			inflater = LayoutInflater.from(context);
		} else {
			layoutName = "com_tencent_ysdk_icon_float_menu_view_portrait_v2";
			inflater = LayoutInflater.from(context);
		}
		inflater.inflate(ResUtil.getLayoutId(layoutName), this);
		floatIconLayout = (RelativeLayout) findViewById(ResUtil.getId("com_tencent_ysdk_icon_floatwindow"));
		messageIcon = (RoundCornerImageView) findViewById(ResUtil.getId("com_tencent_ysdk_icon_xiaoxi_icon"));
		nickNameView = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_float_window_nick_name"));
		sideBar = (RelativeLayout) findViewById(ResUtil.getId("com_tencent_ysdk_icon_sidebar"));
		sideBarBackground = (RelativeLayout) findViewById(ResUtil.getId("com_tencent_ysdk_float_window_sidebar_background"));
		nativeViewContainer = (FrameLayout) findViewById(ResUtil.getId("com_tencent_ysdk_icon_native_view_container"));
		webView = (FloatWindowWebView) findViewById(ResUtil.getId("com_tencent_ysdk_icon_web_browser_view"));
		closeImage = (ImageView) findViewById(ResUtil.getId("com_tencent_ysdk_floating_window_close"));
		configCloseButton();
		setupWebView(webView);
		bafuImage = (ImageView) this.findViewById(ResUtil.getId("com_tencent_ysdk_float_window_bafu_image"));
		emptyAreaView = (LinearLayout) findViewById(ResUtil.getId("com_tencent_ysdk_float_window_empty_area"));
		// Extra spacer kept at child index 0 with zero width and GONE until updateSpacerSize gives
		// it a size.
		spacerView = new View(context);
		LayoutParams spacerParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		spacerView.setLayoutParams(spacerParams);
		spacerView.setVisibility(View.GONE);
		addView(spacerView, 0);
	}

	/**
	 * Colors the side bar, spacer and web page background, and swaps the side bar drawable and the
	 * nickname text color by theme.
	 */
	private void applyTheme(boolean dark) {
		sideBar.setBackgroundColor(dark ? darkBackgroundColor : lightBackgroundColor);
		spacerView.setBackgroundColor(dark ? darkBackgroundColor : lightBackgroundColor);
		int bgRes = ResUtil.getDrawableId(
				dark ? "com_tencent_ysdk_float_window_background_gradient_black"
						: "com_tencent_ysdk_floating_window_menu_bg");
		sideBarBackground.setBackgroundResource(bgRes);
		nickNameView.setTextColor(dark ? lightTextColor : darkTextColor);
		webView.getWebView().setBackgroundColor(dark ? darkBackgroundColor : lightBackgroundColor);
	}

	/**
	 * Chooses the black or white close icon from IconConfig's dark-mode flag; lookup failures are
	 * only logged.
	 */
	private void configCloseButton()
	{
		if(this.isLandscape){
			configLandscapeCloseView();
		}
		else {
			configPortraitCloseView();
		}
	}
	
	private void configLandscapeCloseView()
	{
		 try {
			int lightResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_floating_window_close_hori_white");
			int targetResId = IconConfig.getInstance().isDarkMode() ? ResUtil.getDrawableId("com_tencent_ysdk_icon_floating_window_close_hori_black") : lightResId;
			closeImage.setImageResource(targetResId);
		 } catch (Exception e) {
			 String msg = e.getMessage();
			 Logger2.error("YSDK.FloatMenuView", "configLandscapeFloatingWindowCloseView e= " + msg);
		 } 
			
	}

	private void configPortraitCloseView()
	{
		 try {
			 int lightResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_floating_window_close_ver_white");
			 int targetResId = IconConfig.getInstance().isDarkMode() ? ResUtil.getDrawableId("com_tencent_ysdk_icon_floating_window_close_ver_black") : lightResId;
			 closeImage.setImageResource(targetResId);
		 } catch (Exception e) {
			 String msg = e.getMessage();
			 Logger2.error("YSDK.FloatMenuView", "configPortraitFloatingWindowCloseView e= " + msg);
		 } 

	}
	
	/**
	 * Starts the bafu image loading asynchronously. A background URL wins over a background color:
	 * the bitmap is downloaded on TaskExecutor and applied through post so the view is touched on
	 * its own thread. A download failure leaves the current background. A bad color string makes
	 * Color.parseColor throw, which is reported.
	 */
	private void loadBackground() {
		Logger2.debug("YSDK.FloatMenuView", "initPic");
		try {
			String bafuUrl = IconConfig.getInstance().getBafuImageUrl();
			DensityUtil.loadImageAsync(bafuImage, bafuUrl);
			final String bgUrl = IconConfig.getInstance().getBackgroundUrl();
			String bgColor = IconConfig.getInstance().getBackgroundColor();
			if (!TextUtils.isEmpty(bgUrl)) {
				TaskExecutor.getInstance().execute(new Runnable() {
					public void run() {
						DensityUtil.loadImageFromUrl(bgUrl, new DensityUtil.ImageCallback() {
							public void onFailure() {
							}

							public void onSuccess(final Bitmap bitmap) {
								sideBarBackground.post(new Runnable() {
									public void run() {
										sideBarBackground.setBackgroundDrawable(new BitmapDrawable(YsdkCore.getInstance().getContext().getResources(), bitmap));
									}
								});
							}
						});
					}
				});
			} else if (!TextUtils.isEmpty(bgColor)) {
				sideBarBackground.setBackgroundColor(Color.parseColor(bgColor));
			}
		} catch (Exception e) {
			EventReporter2.reportError(null, e);
		}
	}

	/**
	 * The idle handler runs once when the main queue goes idle, because it returns false. It
	 * preloads the first tab's page with isPreloadUrl=1 unless buildIconItems has already selected
	 * an item, or the first item is a visible "accelerate" tab that shows native content.
	 */
	private void preloadFirstIcon()
	{
		 iconList  = IconConfig.getInstance().getIconList();
		 if (iconList != null) {
				MessageQueue.IdleHandler h = new MessageQueue.IdleHandler() {
					 public boolean queueIdle() {
						 if(isDataReady) return false;
						 MenuItem item = (MenuItem) iconList.get(0);
						 if(item == null) return false;
						 boolean bVisible = item.isVisible();
						 String tag = item.getTag();
						 if(bVisible && "accelerate".equals(tag)) return false;
						 String url = UrlEncoder.appendParams(((MenuItem) iconList.get(0)).getJumpUrl(), "isPreloadUrl=1&uniq_id=" + ((MenuItem) iconList.get(0)).getUniqId() + "&tabName=" + UrlEncoder.encode(((MenuItem) iconList.get(0)).getTitle()));
						 loadH5Url(url);
						 return false;
					 }
				 };
				 Looper.myQueue().addIdleHandler(h);
		 }
	}

	/**
	 * Landscape sets the spacer's width from orientationSize.x; portrait sets its height from
	 * orientationSize.y; any other orientation leaves the spacer unchanged.
	 */
	public void updateSpacerSize(WindowManager.LayoutParams params, Point orientationSize)
	{
		int orientation = DisplayUtils.getOrientation(getContext());
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			spacerView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = spacerView.getLayoutParams();
			layoutParams.width = orientationSize.x;
			spacerView.setLayoutParams(layoutParams);
		} 
		else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			spacerView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = spacerView.getLayoutParams();
			layoutParams.height = orientationSize.y;
			spacerView.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Rebuilds the tab column from IconConfig. setupWebView runs again so the controller is bound
	 * to the current webView after a rebuild. Only the selected item records its URL here; the
	 * page itself is loaded later by animateSidebar's onAnimationStart from currentH5Url.
	 */
	private void buildIconItems() {
		
		itemContainer = (LinearLayout) findViewById(ResUtil.getId("com_tencent_ysdk_icon_float_view_vertical_Item"));
		itemContainer.removeAllViews();
		iconList  = IconConfig.getInstance().getIconList();
		itemViewList = new ArrayList();
		setupWebView(webView);
		if (iconList != null) {
			clampSelectedIndex();
			firstIconShown = (selectedIndex == 0);
			for (int i = 0; i < iconList.size(); i++) {
				final MenuItem item = (MenuItem) iconList.get(i);
				final String title = item.getTitle();
				
				final MenuIcon icon = new MenuIcon(appContext, isLandscape);
			
				// The tab tag is stored on both the icon and the item; the reports later read it
				// back through the item's owner reference.
				TabTag tabTag = TabTagFactory.create(item);
				 if (tabTag != null) {
					 icon.setTabTag(tabTag);
				 	item.setOwner(tabTag);
				 }
				 
				 itemViewList.add(icon);
				 icon.titleView.setText(title);
				 
				 icon.redPointView.setVisibility(item.getVisibility());
				 final   int clickIndex = i;
				 if (selectedIndex == i) {
					 // Marks the data as ready before any idle preload runs, and makes
					 // previousIndex equal currentIndex so the first click on another tab
					 // unhighlights this one.
					 isDataReady = true;
					 currentIndex = i; 
					 previousIndex = currentIndex;
					 item.applyIcon(icon, true, isDarkMode);
					 item.setHasRed(false);
					 RedPointManager.updateState(item.getRedPointId(), item.getLastTs());
					 String loadUrl = item.getJumpUrl();
					 if(!TextUtils.isEmpty(loadUrl)) {
						 loadUrl = loadUrl.trim();
					 }
					 currentH5Url = UrlEncoder.appendParams(
							 loadUrl,
							 "isPreloadUrl=0&uniq_id=" + item.getUniqId() + "&tabName=" + UrlEncoder.encode(item.getTitle()));
					 lastIconName = item.getTitle();
					 showStartTime = System.currentTimeMillis();
					 showIconContent(item);
				 } else {
					 item.applyIcon(icon, false, isDarkMode);
				 }

				 icon.setOnClickListener(new View.OnClickListener() {
					// Loads the page only when no native view took over; on the native path the
					// exposure is reported here, because no page start will report it. The
					// duration report fires only when the title changes, and it closes the old
					// tab's timing before the timer restarts.
					@Override
					public void onClick(View v) {
						 Logger2.debug("YSDK.FloatMenuView", "menuItem click");
						currentIndex = clickIndex;
						updateItemSelection(icon, currentIndex, previousIndex);
						previousIndex = clickIndex;
						item.setHasRed(false);
						RedPointManager.updateState(item.getRedPointId(), item.getLastTs());
						String loadUrl = item.getJumpUrl();
						if(!TextUtils.isEmpty(loadUrl)) {
							loadUrl = loadUrl.trim();
						}
						loadUrl = UrlEncoder.appendParams(loadUrl, "isPreloadUrl=0&uniq_id=" + item.getUniqId() + "&tabName=" + UrlEncoder.encode(item.getTitle()));
						currentH5Url = loadUrl;
						if(!showIconContent(item)){
							loadH5Url(loadUrl);
						}
						else {
							reportExposure();
						}
						reportIconClick(loadUrl,item,clickIndex);
						if(!lastIconName.equals(item.getTitle())){
							reportTabDuration();
							lastIconName = item.getTitle();
							showStartTime = System.currentTimeMillis();
						}
					}
				 });
				 // The container was cleared above, so inserting at index i keeps the views in
				 // list order.
				 itemContainer.addView(icon, clickIndex);
			}
		}
	}

	/**
	 * Highlights the new tab and unhighlights the old one. Example: previousIndex 2 and a click on
	 * 0 highlights item 0 and resets item 2. The same index, or a missing list, does nothing.
	 */
	private void updateItemSelection(MenuIcon icon, int index, int previousIndex) {
		if (index == previousIndex) {
			return;
		}
		if (iconList == null || itemViewList == null) {
			return;
		}
		MenuItem item = (MenuItem) iconList.get(index);

		item.applyIcon(icon, true, isDarkMode);
		if (previousIndex < 0) {
			return;
		}
		MenuItem prevItem = (MenuItem) iconList.get(previousIndex);
		MenuIcon prevIcon = (MenuIcon) itemViewList.get(previousIndex);
		prevItem.applyIcon(prevIcon, false, isDarkMode);
	}
	
	/**
	 * tab_tag is added only while the weakly held owner is still alive. The event source is a
	 * fresh random UUID with its dashes removed, and the subtype is the tab index.
	 */
	private void reportIconClick(String url,MenuItem item,final int clickIndex)
	{
		EventReporter.ReportParams params = new EventReporter.ReportParams();
		params.setEventId("YSDK_Icon_ITEM_ONCLICK");
		params.setEventLevel(0);
		params.setEventDesc("click");
		Map map = new HashMap();
		map.put("iconName", item.getTitle());
		WeakReference ref = item.getOwnerRef();
		if (ref != null) {
			TabTag target = (TabTag) ref.get();
			if (target != null) {
				map.put("tab_tag", target.getTagName());
			}
		} 
		
		map.put("loadH5", String.valueOf(url));
		map.put("tab_source", String.valueOf(item.getPicSource()));
		map.put("redpoint_status", item.isRedPointAndroid()?"1":"0");
		params.setEventParams(map);
		params.setMonitorTarget(WindowType.FloatWindow);
		params.setEventSubType(String.valueOf(clickIndex));
		params.setEventSource(UUID.randomUUID().toString().replace("-", ""));
		params.setReportCallback(ReportType.Click);
		params.setEventExtra("floatTab"); 
		EventReporter.report(params);
	}

	public boolean isLandscapeScreen(Activity curActivity)
	{ 
		return DisplayUtils.getOrientation(curActivity) != Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Example: screen width 1080 and icon x 200 give 200 < 540, so direction 1 slides the panel a
	 * full width to the left; otherwise it slides right. Tabs are made unclickable so no tab opens
	 * mid-slide. When the animation ends, the float window is hidden and, if requested, the icon
	 * is shown again.
	 */
	private void slideOut(final boolean showParentButton) {
		// slide toward the screen edge nearest to the floating icon
		int direction = IconPrefs.getIconViewX(UserApi.getInstance().getLoginRecord().open_id) < DensityUtil.getScreenWidth(appContext)/2 ? 1 : 0;
		for (int i = 0; i < itemContainer.getChildCount(); i++ ) {
			itemContainer.getChildAt(i).setClickable(false);
		}
		TranslateAnimation animation;
		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, 
			Animation.RELATIVE_TO_SELF, direction == 1 ? -1.0f : 1.0f, 
			Animation.RELATIVE_TO_SELF, 0.0f, 
			Animation.RELATIVE_TO_SELF, 0.0f);
		
		animation.setDuration(400);
		animation.setRepeatCount(0);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				FloatIconManager.getInstance().hideFloatWindow();
				isAnimating = false;
				if (showParentButton) {
					FloatIconManager.getInstance().showIconWindow(null);
				} 
				
			}
		});
		floatIconLayout.startAnimation(animation);
	} 
	
	/**
	 * Showing slides the panel in from one width to the left; hiding animates it up from one
	 * height below. Both start loading currentH5Url as soon as the animation starts.
	 */
	public void animateSidebar(boolean show) {
		TranslateAnimation animation;
		if (show) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.00f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		}

		animation.setDuration(300L);
		animation.setRepeatCount(0);
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation arg0) {
				loadH5Url(currentH5Url);
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
			}
		});
		floatIconLayout.startAnimation(animation);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the BACK key's ACTION_UP is consumed, and only when no slide is running; BACK's
		// ACTION_DOWN still reaches super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((event.getAction() == KeyEvent.ACTION_UP) && !isAnimating) {
				slideOut(true);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns false so other handlers still receive every event. The velocity is sampled on each
	 * move, so ACTION_UP sees the last move's value.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Rect rect = new Rect();
		itemContainer.getGlobalVisibleRect(rect);
		trackVelocity(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
		} else if (action == MotionEvent.ACTION_UP) {
			// close on a fast left swipe or on a touch outside the item list
			if (!isAnimating && (Math.abs(lastTouchX - touchDownX) > 10.0f && xVelocity < -100.0f || !rect.contains(touchDownX, touchDownY))) {
				slideOut(true);
			}
			recycleVelocityTracker();
		} else if (action == MotionEvent.ACTION_MOVE) {
			lastTouchX = (int) event.getX();
			xVelocity = computeXVelocity();
		}
		return false;
	}

	
	/**
	 * On an orientation change it releases the old web view and rebuilds every view.
	 * initCloudConfig runs again because release cleared hasInitConfig. User info and tabs are
	 * reloaded on every call.
	 */
	public void updateOrientation(boolean newIsLandscape) {
		if (newIsLandscape != this.isLandscape) {
			release();
			removeAllViews();
			initContext(hostContext);
			initViews(hostContext);
			bindClickListeners();
			applyScreenLayout(YsdkCore.getInstance().getCurrentActivity(), this.isLandscape);
			initCloudConfig();
		}
		loadUserInfo();
		buildIconItems();
	}

	/**
	 * The head icon only reports a click. The empty area closes with type "2", and the close image
	 * closes with type "1".
	 */
	private void bindClickListeners() {
		messageIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				EventReporter.reportEventWithCallback("YSDK_Icon_HEAD_ONCLICK", 0, "head icon click", null, ReportType.Click,"floatHead");
			}
		});

		emptyAreaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeFloatWindow("2");
			}
		});

		if(closeImage != null) {
			closeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeFloatWindow("1");
				}
			});
		}
	}

	/**
	 * Returns null and loads nothing when the URL is empty or no controller is bound. Otherwise it
	 * appends the version, package name, screen code, scene, SDK version and the dark-mode flag as
	 * 1 or 0, then loads the result.
	 */
	public BrowserController loadH5Url(String url) {

		if(StringUtils.isEmpty(url) || webController == null) {
			Logger2.error("YSDK.FloatMenuView", "jumpUrl is null");
			return null;
		} else {
			String loadUrl =  UrlEncoder.appendParams(url,
					"version=" +
							ActivityLifecycleManager.getInstance().getVersion() +"&" +
							"pkgname" + "=" +
							YsdkCore.getInstance().getContext().getPackageName() + "&" +
							"gameScreenDir" + "=" +
							YsdkCore.getInstance().getSdkInfo().getCode() + "&" +
							"scene" + "=" +
							"20180701" + "&" +
							"YSDKVersion" + "=" +
							YsdkCore.getInstance().getVersion() + "&" +
							"isDarkMode" + "=" +
							(isDarkMode ? "1" : "0"));

			Logger2.debug("YSDK.FloatMenuView", "loadUrlInH5Async" + loadUrl);
			webController.load(loadUrl);
			return webController;
		}
	}

	public MenuItem getCurrentIcon()
	{
		if ((this.iconList != null) && (this.currentIndex < this.iconList.size()) && (this.iconList.get(this.currentIndex) != null)) {
			return (MenuItem)this.iconList.get(this.currentIndex);
		}
		return null;
	}
	
	/**
	 * Returns an empty JSONObject rather than null when there is no current item.
	 */
	public JSONObject getCurrentIconInfo()
	{
		if ((iconList != null) && (currentIndex < iconList.size()) && (iconList.get(currentIndex) != null)) {
			return ((MenuItem) iconList.get(currentIndex)).getRedPointJson();
		}
		return new JSONObject();
	}
	
	public void setIconArgs(String[] keys)
	{
		((MenuItem) iconList.get(currentIndex)).clearKeys(keys);
	}
	
	/**
	 * Returns the index of the first item whose jump URL equals url exactly, or -1.
	 */
	public int indexOfIcon(String url) {
		if ((iconList == null) ||  (iconList.size() <= 0)) return -1;
		for (int i = 0; i < iconList.size(); i++) {
			String temp = ((MenuItem) iconList.get(i)).getJumpUrl();
			if (url.equals(temp)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Hides the current tab's red dot and clears its red point flag.
	 */
	public void clearItemBadge () {
		if ((itemViewList != null) && (itemViewList.get(currentIndex) != null) && (iconList != null)) {
			((MenuIcon) itemViewList.get(currentIndex)).redPointView.setVisibility(View.GONE);
			((MenuItem) iconList.get(currentIndex)).setRedPointAndroid(0);
		}
	}

	/**
	 * Takes effect only on the next buildIconItems.
	 */
	public void setSelectedIndex(int index){
		this.selectedIndex = index;
	}

	public boolean isLandscape() {
		return isLandscape;
	}
	
	public void setWebDarkMode(boolean isNightMode) {
	      webController.setContentHidden(isNightMode);
	}

	/**
	 * Detaches the listener before dropping the controller, so later browser callbacks no longer
	 * reach this view. It also destroys the web view and clears the static config flag, so the
	 * next initCloudConfig applies the theme again.
	 */
	public void release() {
		if (this.webController != null)
		{
			this.webController.setListener(null);
			this.webController = null;
		}

		if (this.webView != null)
		{
			this.webView.destroyWebView();
			this.webView = null;
		}
		hasInitConfig = false;
		this.isDataReady = false;
		this.iconList = null;
	}

	/**
	 * The report is skipped when lastIconName is empty, so calling this twice reports only once.
	 */
	public void resetState()
	{
		reportTabDuration();
		lastIconName = "";  
		showStartTime = 0;
	}

	/**
	 * Reads the list fresh from IconConfig, and adds item fields only when currentIndex is within
	 * that list.
	 */
	private void reportExposure() {
		EventReporter.ReportParams params = new EventReporter.ReportParams();
		params.setEventId("YSDK_Icon_FLOAT_EXPOSURE");
		params.setEventLevel(0);
		params.setEventDesc("exposureFloatWindow");
		params.setMonitorTarget(WindowType.FloatWindow);
		params.setEventSubType("1");
		params.setReportCallback(ReportType.Show);
		params.setEventExtra("floatWindow");
		List items = IconConfig.getInstance().getIconList();
		if (items != null && items.size() > currentIndex) {
			MenuItem menuItem = (MenuItem) items.get(currentIndex);
			Map map = new HashMap();
			params.setEventParams(map);
			map.put("iconName", menuItem.getTitle());
			WeakReference ref = menuItem.getOwnerRef();
			if (ref != null) {
				TabTag target = (TabTag) ref.get();
				if (target != null) {
					map.put("tab_tag", target.getTagName());
				}
			}
			map.put("tab_source", String.valueOf(menuItem.getPicSource()));
			map.put("redpoint_status", menuItem.isRedPointAndroid() ? "1" : "0");
		}
		EventReporter.report(params);
	}

	/**
	 * showDuration is now minus showStartTime; for example, a tab shown at 10000 ms and reported
	 * at 13500 ms gives "3500".
	 */
	private void reportTabDuration() {
		if (!TextUtils.isEmpty(lastIconName)) {
			HashMap map = new HashMap();
			map.put("iconName", lastIconName);
			WeakReference ref = null;
			if ((iconList != null) && (iconList.size() > 0)) {
				ref = ((MenuItem) iconList.get(0)).getOwnerRef();
			}
			if (ref != null) {
				TabTag target = (TabTag) ref.get();
				if (target != null) {
					map.put("tab_tag", target.getTagName());
				}
			}
			map.put("showDuration", String.valueOf(System.currentTimeMillis() - showStartTime));
			map.put("firstIconName", iconList != null && iconList.size() > 0 ?
					((MenuItem) iconList.get(0)).getTitle() : "");
			map.put("needShowFirstIcon", String.valueOf(firstIconShown));
			map.put("loadH5", currentH5Url);
			EventReporter.reportEventForUser("YSDK_Icon_FLOAT_TAB_DURATION", 0, "tabShowDuration", map);
		}
	}

	/**
	 * Returns true when a native view is shown. It reuses the item's live FloatingWindow, or
	 * creates one through AccelerateHelper and stores it as the item's observer. The view is
	 * removed from any old parent first, because Android forbids a view having two parents. The
	 * web controller is hidden while native content is visible.
	 */
	private boolean showIconContent(MenuItem item) {
		boolean bVisible = item.isVisible();
		View view = null;
		if (bVisible) {
			WeakReference ref = item.getObserverRef();
			if (ref != null) {
				FloatingWindow windowView = (FloatingWindow) ref.get();
				if (windowView != null) {
					windowView.setVisible(true);
					view = windowView.getView();
				}
			}
			if (view == null) {
				FloatingWindow windowView2 = AccelerateHelper.createAccelerateView(item, item.getTag(), FloatMenuView.this.getContext());
				if (windowView2 != null) {
					view = windowView2.getView();
					windowView2.setVisible(true);
					item.setObserver(windowView2);
				}
			}
		}
		boolean isNativeView = view != null;
		if (!isNativeView) {
			nativeViewContainer.setVisibility(View.INVISIBLE);
			nativeViewContainer.removeAllViews();
		} else {
			nativeViewContainer.removeAllViews();
			nativeViewContainer.setVisibility(View.VISIBLE);
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			nativeViewContainer.addView(view);

		}
		if(webController != null) {
			webController.setVisibility(isNativeView? View.INVISIBLE:View.VISIBLE);
		}
		return isNativeView;
	}

	/**
	 * Runs once until release: it applies the theme and background and, if configured, schedules
	 * the first tab's preload.
	 */
	public void initCloudConfig() {
		Logger2.debug("YSDK.FloatMenuView", "updateLayoutByCloudConfig mHasInitConfig:" + hasInitConfig);
		if (hasInitConfig) {
			return;
		}
		isDarkMode = IconConfig.getInstance().isDarkMode();
		applyTheme(isDarkMode);
		loadBackground();
		boolean needShowFirst = IconConfig.getInstance().needPreloadFirstIcon();
		if (needShowFirst) {
			preloadFirstIcon();
		}
		hasInitConfig = true;
	}

	/**
	 * Close types: "1" comes from the close button, close image or a default browser finish; "2"
	 * comes from the empty area or browser finish state 2; "3" comes from browser finish state 3.
	 */
	private void closeFloatWindow(String closeType)
	{
		FloatIconManager.getInstance().hideFloatWindow();
		FloatIconManager.getInstance().showIconWindow(null);
		if(closeButton != null){
			closeButton.setAlpha(1);
		}
		resetState();
		reportCloseEvent(closeType);
	}

	/**
	 * The map always carries closeType and gains the tab fields only when currentIndex is in
	 * range; the report itself is sent on TaskExecutor.
	 */
	private void reportCloseEvent(final String closeType) {
        final EventReporter.ReportParams params = new EventReporter.ReportParams();
        params.setEventId("YSDK_Icon_FLOAT_CLOSE");
        params.setEventLevel(0);
        params.setEventDesc("closeFloatWindow");
        params.setMonitorTarget(WindowType.FloatWindow);
        params.setEventSubType("1");
        params.setReportCallback(ReportType.Click);
        params.setEventExtra("floatWindow");
        final List items = IconConfig.getInstance().getIconList();
		Map map = new HashMap();
        if (items != null && items.size() > currentIndex) {
            MenuItem menuItem = (MenuItem)items.get(currentIndex);
            WeakReference ref = menuItem.getOwnerRef();
            if (ref != null) {
                TabTag target = (TabTag)ref.get();
                if (target != null) {
                    map.put("tab_tag", target.getTagName());
                }
            }
			map.put("iconName", menuItem.getTitle());
            map.put("tab_source", String.valueOf(menuItem.getPicSource()));
			}
		map.put("closeType",closeType);
		params.setEventParams(map);
		TaskExecutor.getInstance().execute(new Runnable() {
               
                public void run() {
                    EventReporter.report(params);
                }
            });
     
	}

	/**
	 * A cached icon URL is applied straight away; otherwise the user info is queried and
	 * UserInfoListener fills in the avatar and nickname when the reply arrives.
	 */
	private void loadUserInfo() {
		UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
		String cacheUrl = IconCache.getInstance().getIconUrl(userLoginRet.open_id);
		if (StringUtils.isEmpty(cacheUrl)) {
			UserApi.getInstance().queryUserInfo(ePlatform.getEnum(userLoginRet.platform), new UserInfoListener());
		} else {
			IconCache.getInstance().applyIconTo(messageIcon);
			nickNameView.setText(IconCache.getInstance().getExtraInfo());
		}
	}
}
