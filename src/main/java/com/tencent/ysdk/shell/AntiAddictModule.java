/*
 * Runs the anti-addiction flow. It turns server login-judge and timing responses into
 * per-instruction actions: web pages, a limit dialog or listener callbacks. It also tracks play
 * time. handleInstructionConfig and TimeLimitCallback post numbered messages to a main-looper
 * Handler built in onInit; the Handler does the UI work, notifies listeners and can log the user
 * out. setGameStart, setGameBackground, onResumeFromBackground and setGameEnd keep one duration
 * task in BackgroundTaskManager and enqueue timing requests through HttpRequestDispatcher.
 * gameStarted, minorFlag and debugEnabled are static and shared by all instances, and onInit must
 * run before any message is posted, because handler is null until then.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppLifecycleHandler;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.floatingwindow.AntiAddictionDialog;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements LoginNotifyListener so that UserApi, once onInit registers this module, calls
 * OnLoginNotify after each login.
 */
public class AntiAddictModule extends BaseModule implements AntiAddictController, LoginNotifyListener
{
    //防沉迷功能开关
    private boolean antiAddictSwitch = false;
    //弹窗功能开关
    private boolean dialogSwitch;

    /**
     * When non-null, this listener forces the dialog path. notifyLoginLimit and notifyTimeLimit
     * call it and also show the SDK dialog, and OnLoginNotify starts timing, even with
     * dialogSwitch off.
     */
    private AntiAddictListener externalListener;
    
    public AntiAddictModule()
    {
        moduleName = "antiAddiction";
    }
    
    /**
     * Reports on a TaskExecutor thread so the UI-thread caller does not wait. The page URL goes in
     * as url and the cost as a millisecond string. The pushId from the page params, when present,
     * goes in as id.
     */
    private void reportWebviewBuildCost(final long cost, final String buildName, final HashMap extra)
    {
        TaskExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                Map reportData = new HashMap();
                reportData.put("url", buildName);
                reportData.put("duration", String.valueOf(cost));
                if (extra != null && extra.containsKey("pushId"))
                {
                    reportData.put("id", extra.get("pushId"));
                }
                EventReporter2.reportUserEvent("ysdkAntiWebviewBuildCost", 0, "webview build cost", reportData, System.currentTimeMillis(), true);
            }
        });
        
    }
    
    
    /**
     * Holds the instruction most recently passed to handleInstruction. With several instructions
     * in one config, the last overwrites the others, and retryPendingInstruction and
     * onPopupDismiss act only on that one.
     */
    private PendingInstruction pendingInstruction;
    //游戏是否在游戏中
    private static boolean gameStarted;
    
    /**
     * Set only from a successful timing response; it stays 0 until the first one arrives, and
     * failed responses leave it unchanged.
     */
    private int remainingTime;
    
    /**
     * 标记防沉迷弹窗是否已显示
     */
    private boolean windowShowing;
    
    /**
     * 是否是未成年人
     */
    private static boolean minorFlag = false;
    
    /**
     * Main-looper handler created in onInit. Message codes: 1 opens the page of a pending
     * instruction, 2 gives a login limit then logs out, 3 gives a time limit then logs out, 4
     * handles a visitor, 5 tells the register-window listener, 6 opens the visitor confirm page.
     */
    private Handler handler;
    
    /**
     * 回调给开发者，防沉迷登录限制通知
     */
    private AntiAddictListener antiAddictListener;
    
    /**
     * 防沉迷注册页面关闭监听
     */
    private AntiRegisterWindowCloseListener registerWindowCloseListener;
    
    /**
     * Static, so setDebugEnabled on any instance switches log output for every instance.
     */
    private static boolean debugEnabled;
    
    /**
     * 统计登录后n分钟指令是否执行的监测，默认5分钟，如果是时长指令，调整播报延时时长
     */
    private void scheduleDelayedReport(final AntiAddictRet antiAddictRet)
    {
        if (antiAddictRet == null)
        {
            return;
        }
        // Delay in minutes by instruction type: type 2 waits 10, type 3 waits 1, and any other
        // type keeps 5. For example, a type 3 instruction is reported one minute after this call.
        int delayTime = 5;
        switch (antiAddictRet.type)
        {
            case 2:
            {
                delayTime = 10;
                break;
            }
            case 3:
            {
                delayTime = 1;
                break;
            }
        }
        Logger2.debug("YSDK.AntiAddictModule", "addDelayAntiAddictReport ret= " + antiAddictRet.toString());
        // Captures the login record at scheduling time, so the delayed event carries both the open
        // id from now and the one current when it fires.
        final UserLoginRet lastLoginRet = new UserLoginRet();
        UserApi.getInstance().fillLoginRecord(lastLoginRet);
        // Each call builds its own single-thread scheduler, which runs just this one delayed task.
        ScheduledExecutorService mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        mScheduledExecutor.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs once after the delay, whatever happened to the instruction in the meantime.
                Logger2.debug("YSDK.AntiAddictModule", "report anti execute fail " + antiAddictRet.type);
                UserLoginRet userLoginRet = new UserLoginRet();
                UserApi.getInstance().fillLoginRecord(userLoginRet);
                Map reportData = new HashMap();
                reportData.put("Instruction_type", String.valueOf(antiAddictRet.type));
                reportData.put("Instruction_name", antiAddictRet.getTraceRuleName());
                reportData.put("Instruction_rulefamily", antiAddictRet.ruleFamily);
                reportData.put("Instruction_title", antiAddictRet.title);
                reportData.put("Instruction_last_openid", lastLoginRet.open_id);
                reportData.put("Instruction_cur_openid", userLoginRet.open_id);
                EventReporter2.reportUserEvent("YSDK_Instruction_execute_monitor", 0, "anti addiction instruction", reportData, System.currentTimeMillis(), true);
            }
        }, delayTime, TimeUnit.MINUTES);
        
    }
    
    /**
     * 上报指令请求
     */
    private void reportInstructionRequest(AntiAddictRet antiAddictRet, String opportunity)
    {
        // A null instruction sends nothing.
        if (antiAddictRet == null)
        {
            return;
        }
        Map reportData = new HashMap();
        reportData.put("Instruction_type", String.valueOf(antiAddictRet.type));
        reportData.put("Instruction_name", antiAddictRet.getTraceRuleName());
        reportData.put("Instruction_rulefamily", antiAddictRet.ruleFamily);
        // The callers in this class pass "login" from handleInstruction and "time" from
        // TimeLimitCallback.
        reportData.put("Instruction_opportunity", opportunity);
        reportData.put("Instruction_title", antiAddictRet.title);
        reportData.put("Instruction_content", antiAddictRet.content);
        reportData.put("Instruction_url", antiAddictRet.url);
        EventReporter2.reportUserEvent("YSDK_Instruction_Request", 0, "anti addiction instruction", reportData, System.currentTimeMillis(), true);
        
    }
    
    /**
     * Shows at most one dialog at a time: the first call sets windowShowing, and later calls
     * return early while the flag stays set.
     */
    private void showFloatingWindow(AntiAddictRet antiAddictRet, boolean realTimeCheck)
    {
        if (windowShowing)
        {
            //如果有弹窗，不再弹出
            return;
        }
        // Ends play-time tracking before the dialog appears. setGameEnd only logs and returns
        // false when no game was started or no user is logged in.
        setGameEnd();
        windowShowing = true;
        // realTimeCheck is true when called from notifyTimeLimit and false from notifyLoginLimit.
        DialogUtils.show(new AntiAddictionDialog(YsdkCore.getInstance().getCurrentActivity(), antiAddictRet, realTimeCheck));
    }

    /**
     * Posts the runnable to the current activity's decor view, so it runs on the UI thread when
     * that view's queue reaches it. With no current activity, a finishing one, or no window, the
     * runnable is dropped and only an error is logged.
     */
    private void runWhenActivityResumed(Runnable runnable)
    {
        Activity currentActivity = YsdkCore.getInstance().getCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing() && currentActivity.getWindow()!=null && currentActivity.getWindow().getDecorView()!=null)
        {
            Logger2.debug("YSDK", "loadUrlWhenActivityResumed= " + currentActivity.toString());
            //投递到DecorView上，等界面就绪后再执行
            currentActivity.getWindow().getDecorView().post(runnable);
        }
    else
    {
        Logger2.error("YSDK", "show real name window fail because cur activity is invalid");
    }
    }
    
    /**
     * Opens url through PageLauncher once the activity's view queue runs it, then reports a build
     * cost tagged with the page params.
     */
    private void loadUrl(final String url, final HashMap params, final BrowserController.BrowserListener listener)
    {
        Logger2.debug("YSDK", "AntiAddictModule loadUrl");
        final long createStartTime = System.currentTimeMillis();
        runWhenActivityResumed(new Runnable()
        {
            @Override
            public void run()
            {
                Logger2.debug("YSDK", "loadUrlWhenActivityResumed");
                PageLauncher.open(YsdkCore.getInstance().getContext(), url, null,2, params, listener);
            }
        });
        // The cost covers only scheduling the runnable; the page itself is opened later on the UI
        // thread.
        long cost = System.currentTimeMillis() - createStartTime;
        reportWebviewBuildCost(cost, url, params);
    }

    /**
     * Chooses the delivery path. With dialogSwitch on or an external listener set, the external
     * listener, if any, is told and the SDK dialog is shown. Otherwise only the listener from
     * setAntiAddictListener is told, or a warning is logged. Either way, the delayed execution
     * report is scheduled.
     */
    private void notifyLoginLimit(AntiAddictRet antiAddictRet)
    {
        if (dialogSwitch || externalListener != null)
        {
            if (externalListener != null)
            {
                externalListener.onLoginLimitNotify(antiAddictRet);
            }
            showFloatingWindow(antiAddictRet, false);
        }
        else
        {
            if (antiAddictListener != null)
            {
                antiAddictListener.onLoginLimitNotify(antiAddictRet);
            }
            else
            {
                Logger2.warn("YSDK.AntiAddictModule", "onAntiAddictListenerLoginLimitNotify but listener is null");
            }
        }
        scheduleDelayedReport(antiAddictRet);
    }
    
    /**
     * Same routing as notifyLoginLimit, but it calls onTimeLimitNotify and opens the dialog with
     * realTimeCheck set to true.
     */
    private void notifyTimeLimit(AntiAddictRet antiAddictRet)
    {
        if (dialogSwitch || externalListener != null)
        {
            if (externalListener != null)
            {
                externalListener.onTimeLimitNotify(antiAddictRet);
            }
            showFloatingWindow(antiAddictRet, true);
        }
        else
        {
            if (antiAddictListener != null)
            {
                antiAddictListener.onTimeLimitNotify(antiAddictRet);
            }
            else
            {
                Logger2.warn("YSDK.AntiAddictModule", "onAntiAddictListenerTimeLimitNotify but listener is null");
            }
        }
        scheduleDelayedReport(antiAddictRet);
    }
    
    /**
     * Stops play-time tracking and reports the elapsed seconds; it requires gameStarted and a
     * logged-in open id. gameStarted is cleared before the task check, so with no duration task
     * the game still counts as ended while false is returned.
     */
    @Override
    public boolean setGameEnd() 
    {
        String failMessage;
        if (!gameStarted)
        {
            failMessage = "setGameEnd false: 未设置游戏开始，无法设置游戏结束";
        }
        else 
        {
            // An empty open id on the current login record means no user is logged in, and nothing
            // is reported.
            UserLoginRet userLoginRet = getCurrentUser();
            if (TextUtils.isEmpty(userLoginRet.open_id))
            {
                failMessage = "setGameEnd false: 用户未登录，无法设置游戏结束";
            }
            else
            {
                gameStarted = false;
                if (isGameDurationStarted())
                {
                    String taskId = "YSDKGameDuration";
                    // Elapsed seconds are read before the task is removed, since the count comes
                    // from the task itself.
                    int gameDuration = ((GameDurationTask)getGameDurationStore().getTask(taskId)).getElapsedSeconds();
                    getGameDurationStore().removeTask(taskId);
                    GameDurationReportData reportData = new GameDurationReportData();
                    reportData.factType = 13;
                    reportData.platform = ePlatform.getEnum(userLoginRet.platform);
                    reportData.openId = userLoginRet.open_id;
                    reportData.duration = gameDuration;

                    reportData.visitorSwitch = minorFlag?1:0;
                    // Unlike setGameBackground, this end request carries a TimeLimitCallback, so
                    // its response can still deliver time-limit instructions. Both end paths use
                    // factType 13; the start requests use 11.
                    ResultCallback2 callback = new TimeLimitCallback();
                    JudgeTimingRequest request = new JudgeTimingRequest(reportData, callback);
                    getTaskExecutor().enqueue(request);
                    log("setGameEnd: success");
                    return true;
                }
                else
                {
                    log("setGameEnd false: 任务未开始，无需设置游戏结束");
                }
                // Reached only when no duration task exists, so a second, generic failure line is
                // logged after the specific one.
                failMessage = "setGameEnd false: 设置游戏结束失败";
            }
        }
        log(failMessage);
        return false;
    }

    /**
     * Passes the close event to the main-looper handler as code 5, so registerWindowCloseListener
     * runs on the UI thread. Calling this before onInit throws NullPointerException on handler.
     */
    @Override
    public void sendWindowCloseMessage()
    {
        Message msg = Message.obtain();
        msg.what = 5;
        handler.sendMessage(msg);
    }

    /**
     * Registers for login notifications, reads both switches from SwitchConfig with false as the
     * default, and builds the handler. This class reads the switches nowhere else.
     */
    @Override
    public void onInit()
    {
        super.onInit();
        UserApi.addInnerListener(this);
        antiAddictSwitch = SwitchConfig.getBoolean("YSDK_ANTIADDICTION_SWITCH", false);
        dialogSwitch = SwitchConfig.getBoolean("YSDK_ANTIADDICTION_DIALOG_SWITCH", false);
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 1:
                    {
                        // Messages whose obj is not a PendingInstruction are ignored.
                        if (msg.obj instanceof PendingInstruction) {
                            Logger2.debug("YSDK", "execute real name");
                            PendingInstruction pendingInstruction = (PendingInstruction) msg.obj;
                            final AntiAddictRet antiAddictRet = pendingInstruction.getAntiAddictRet();


                            final InstructionCallback callback = pendingInstruction.getCallback();
                            // The visitor switch is captured now, so the page-finish callback
                            // reports the value belonging to this instruction.
                            final int outSwitch = pendingInstruction.getVisitorLoginModel().visitorSwitch;
                            HashMap params = new HashMap();
                            params.put("webview_outer_close", "false");
                            params.put("webview_portrait_height", "100");
                            params.put("webview_portrait_width", "100");
                            params.put("webview_landscape_height", "100");
                            params.put("webview_landscape_width", "100");
                            params.put("webview_force_fullscreen", "1");
                            // pushId is copied into the build-cost event as id by
                            // reportWebviewBuildCost.
                            params.put("pushId", "YSDKRealNameRegister");
                            // The page URL comes from the instruction, so retryPendingInstruction
                            // reopens the same page.
                            String url = antiAddictRet.url;
                            loadUrl(url, params, new BrowserController.BrowserListener() {
                                @Override
                                public void onStart() {

                                }

                                // Whatever finish code arrives, the instruction callback gets
                                // onError with the visitor switch. The loading indicator is
                                // released only when an external listener is set.
                                @Override
                                public void onFinish(int i) {
                                    if (externalListener != null)
                                    {
                                        LoadingManager.getInstance().release();
                                    }
                                    if (callback != null)
                                    {
                                        callback.onError(outSwitch);
                                    }
                                }

                                @Override
                                public void onRelease() {

                                }
                            });
                            // Passes the current wall-clock time in milliseconds as spendTime.
                            reportInstructionExecute(antiAddictRet, System.currentTimeMillis());
                            break;

                        }
                        else
                        {
                            break;
                        }

                    }
                    case 2: {
                        try {
                            if (msg.obj instanceof AntiAddictRet) {
                                notifyLoginLimit((AntiAddictRet) msg.obj);
                                // Logout comes after the notification. This keeps the user logged
                                // in while listeners run and while showFloatingWindow calls
                                // setGameEnd, which needs an open id to report the duration.
                                UserApi.getInstance().logout();

                            }
                        } catch (Throwable throwable) {
                            // Any Throwable from the notification or logout is reported through
                            // EventReporter2 and swallowed, so the handler keeps running.
                            EventReporter2.reportError(null, throwable);
                        }
                        break;
                    }
                    case 3:
                    {
                        try {
                            if (msg.obj instanceof AntiAddictRet) {
                                notifyTimeLimit((AntiAddictRet) msg.obj);
                                UserApi.getInstance().logout();
                            }
                        } catch (Throwable throwable) {
                            EventReporter2.reportError(null, throwable);
                        }
                        break;
                    }

                    case 4:
                        // 访客登录处理
                    {
                        try {
                            if (msg.obj instanceof PendingInstruction) {
                                PendingInstruction pendingInstruction = (PendingInstruction) msg.obj;
                                String visitorUrl = pendingInstruction.getVisitorLoginModel().visitorLoginUrl;
                                LoginJudgeResult loginJudgeResult = pendingInstruction.getVisitorLoginModel().judgeLoginData;
                                // A null judgment, a ret of -1, or an empty instruction list opens
                                // the visitor hint page, and only when a URL exists. Otherwise
                                // each returned instruction goes through notifyLoginLimit without
                                // a logout.
                                if (loginJudgeResult == null || (loginJudgeResult.ret == -1) || loginJudgeResult.instructions == null|| loginJudgeResult.instructions.size()<=0)
                                {
                                    //打开访客提示页
                                if (!TextUtils.isEmpty(visitorUrl)) {
                                    HashMap params = new HashMap();
                                    params.put("webview_outer_close", "false");
                                    params.put("pushId", "YSDKVisitorWindow");
                                    params.put("webview_showed_delay", "true");
                                    // The page gets no listener, so closing it does not reach the
                                    // instruction callback.
                                    loadUrl(visitorUrl, params, null);

                                }
                                }
                                else
                                {
                                    //使用登录判定返回的指令
                                    List<SingleInstructionModel> instructions = loginJudgeResult.instructions;
                                    // Each instruction tries the dialog, but showFloatingWindow
                                    // returns early while windowShowing is set.
                                    for (SingleInstructionModel singleInstructionModel: instructions)
                                    {
                                        AntiAddictRet ret = new AntiAddictRet(singleInstructionModel, loginJudgeResult.traceId);
                                        notifyLoginLimit(ret);
                                    }
                                }
                            }
                        } catch (Throwable throwable) {
                            EventReporter2.reportError(null, throwable);
                        }
                    }
                    break;
                    case 5:
                        try {
                            if (registerWindowCloseListener != null)
                            {
                                registerWindowCloseListener.onWindowClose();
                            }
                        } catch (Throwable throwable) {
                            EventReporter2.reportError(null, throwable);
                        }
                        break;
                    case 6:
                        //访客引导页
                    {
                        if (msg.obj instanceof PendingInstruction) {
                            PendingInstruction pendingInstruction = (PendingInstruction) msg.obj;
                            String url = pendingInstruction.getVisitorLoginModel().visitorLoginConfirmUrl;
                            if (!TextUtils.isEmpty(url)) {
                                HashMap params = new HashMap();
                                params.put("webview_outer_close", "false");
                                params.put("pushId", "YSDKVisitorGuideWindow");
                                loadUrl(url, params, null);
                            }
                        }

                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    
    @Override
    protected void onRelease()
    {
        super.onRelease();
    }

    /**
     * True only while BackgroundTaskManager holds a GameDurationTask under the shared id; a
     * missing task fails instanceof and gives false.
     */
    boolean isGameDurationStarted()
    {
        if (getGameDurationStore().getTask("YSDKGameDuration") instanceof GameDurationTask)
        {
            return true;
        }
        return false;
    }
    
    /**
     * This and the next two package-private accessors are how this class reaches the login record,
     * the duration task store and the request queue.
     */
    UserLoginRet getCurrentUser()
    {
        return UserApi.getInstance().getLoginRecord();
    }
    
    BackgroundTaskManager getGameDurationStore()
    {
        return BackgroundTaskManager.getInstance();
    }
    
    HttpRequestDispatcher getTaskExecutor()
    {
        return HttpRequestDispatcher.getInstance();
    }

    
    /**
     * Starts play-time tracking automatically only on the dialog path; otherwise timing starts
     * only when setGameStart is called.
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret)
    {
        if (dialogSwitch || externalListener != null)
        {
            setGameStart();
        }
    }
    
    /**
     * Type 1 goes to the login path and type 2 to the time path; any other value does nothing.
     * This runs on the caller's thread, with no logout, unlike the handler codes 2 and 3.
     */
    @Override
    public void notifyLimit(int type, AntiAddictRet antiAddictRet)
    {
        if (type == 1)
        {
            notifyLoginLimit(antiAddictRet);
        }
        if (type == 2)
        {
            notifyTimeLimit(antiAddictRet);
        }
    }

    @Override
    public void setExternalListener(AntiAddictListener listener) {
        this.externalListener = listener;
    }

    @Override
    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener registerWindowCloseListener)
    {
        this.registerWindowCloseListener = registerWindowCloseListener;
    }

    /**
     * Sends the current user's login type, platform, open id and token as a certification query.
     * The result reaches the caller through onQueryCertification. A null callback returns before
     * any query is built.
     */
    @Override
    public void queryCertification(final QueryCertificationCallback callback) {
        if (callback == null) {
            return;
        }
        UserLoginRet ret = new UserLoginRet();
        UserApi.getInstance().fillLoginRecord(ret);
        CertificationQuery query = new CertificationQuery(ret.getLoginType(), ret.platform, ret.open_id,
                ret.getAccessToken(), new ResultCallback2() {
            public void onCertificationResult(CertificationHandler data) {
                //回调实名信息
                callback.onQueryCertification(data.getCertRect());
            }

            @Override
            public void onResult(Object data) {
                // Assumes the dispatcher delivers a CertificationHandler; any other type throws
                // ClassCastException.
                onCertificationResult((CertificationHandler) data);
            }
        });
        getTaskExecutor().enqueue(query);
    }

    /**
     * Sends two reports: an InstructionReportTask through the request queue, and a user event.
     * spendTime is used both as the execute time in whole seconds and as the event timestamp.
     */
    @Override
    public void reportInstructionExecute(AntiAddictRet antiAddictRet, long spendTime)
    {
        if (antiAddictRet == null)
        {
            return;
        }
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.traceId = antiAddictRet.getTraceId();
        // Integer division then an int cast. For example, spendTime 1,700,000,000,123 ms gives
        // executeTime 1,700,000,000.
        loginInfo.executeTime = (int) (spendTime / 1000);
        loginInfo.ruleName = antiAddictRet.getTraceRuleName();
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        loginInfo.openId = userLoginRet.open_id;
        loginInfo.platform = ePlatform.getEnum(userLoginRet.platform);
        InstructionReportTask task = new InstructionReportTask(loginInfo);
        getTaskExecutor().enqueue(task);
        Map reportData = new HashMap();
        reportData.put("antiAddcitRuleFamily", antiAddictRet.ruleFamily);
        reportData.put("antiAddcitRuleName", antiAddictRet.getTraceRuleName());
        reportData.put("antiAddcitTraceId", antiAddictRet.getTraceId());
        EventReporter2.reportUserEvent("YSDK_Anti_Addiction", 0, "execute antiaddic instruction", reportData, spendTime, true);
    }

    /**
     * Stores the instruction as pending, then acts on ruleFamily and isTimeInstruction. For family
     * xg_smrz when isTimeInstruction is false, it calls onStart and posts code 1. When it is true,
     * a visitor (visitorSwitch 1, visitorLoginState 0) is flagged minor, gets onPause and code 4,
     * and anyone else gets code 5 and onStop. Any other family gets onResult and code 2. A null
     * ruleFamily throws NullPointerException from the string switch.
     */
    void handleInstruction(AntiAddictRet antiAddictRet, VisitorLoginModel visitorLoginModel, InstructionCallback callback, boolean isTimeInstruction)
    {
        pendingInstruction = new PendingInstruction(antiAddictRet, visitorLoginModel, callback);

        if (isTimeInstruction)
        {
            switch (antiAddictRet.ruleFamily)
            {
                case "xg_smrz":
                {
                    if (visitorLoginModel.visitorSwitch == 1 && visitorLoginModel.visitorLoginState == 0) {
                        //游客处理
                        AntiAddictModule.this.setMinorFlag(true);
                        callback.onPause();
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = pendingInstruction;
                        handler.sendMessage(msg);

                    }else {
                        //非游客
                        this.sendWindowCloseMessage();
                        callback.onStop();

                    }
                }
                break;

                default:
                {
                    callback.onResult(antiAddictRet);
                    log("user has login anti-addict limit");
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = antiAddictRet;
                    handler.sendMessage(msg);
                    // The request is tagged "login" even when isTimeInstruction is true.
                    reportInstructionRequest(antiAddictRet, "login");
                }
            }

            
        }
        else
        {
            switch (antiAddictRet.ruleFamily)
            {
                case "xg_smrz":
                {
                    callback.onStart();
                    log("user need register real name");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = pendingInstruction;
                    handler.sendMessage(msg);
                    reportInstructionRequest(antiAddictRet, "login");
                }
                break;
                
                default:
                {
                    callback.onResult(antiAddictRet);
                    log("user has login anti-addict limit");
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = antiAddictRet;
                    handler.sendMessage(msg);
                    reportInstructionRequest(antiAddictRet, "login");
                }
            }
        }
        
    }

    /**
     * Writes to Logcat only while the static debugEnabled is set.
     */
    @Override
    public void log(String msg)
    {
        if (debugEnabled)
        {
            Log.d("YSDK_AntiAddiction", msg);
        }
    }
    
    /**
     * Handles timing responses. On ret 0, it stores remainingTime and posts code 3 for each
     * instruction, which notifies the time limit and logs out. Any other ret is ignored entirely,
     * including the remaining time.
     */
    class TimeLimitCallback implements ResultCallback2
    {
        @Override
        public void onResult(Object object)
        {
            // Assumes the dispatcher delivers a JudgeTimingResponse; any other type throws
            // ClassCastException.
            onTimeLimitResult((JudgeTimingResponse) object);
        }
        
        void onTimeLimitResult(JudgeTimingResponse judgeTimingResponse)
        {
            if (judgeTimingResponse.ret == 0)
            {
                // Updated before the instruction check, so a response without instructions still
                // refreshes the remaining time.
                remainingTime = judgeTimingResponse.getRemainingTime();
                if (judgeTimingResponse.getInstructions() == null || judgeTimingResponse.getInstructions().size() <= 0)
                {
                    return;
                }
                for (SingleInstructionModel instructionModel : (List<SingleInstructionModel>) judgeTimingResponse.getInstructions())
                {
                    log("user has time anti-addict limit");
                    AntiAddictRet ret = new AntiAddictRet(instructionModel, judgeTimingResponse.getTraceId());
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = ret;
                    handler.sendMessage(msg);
                    reportInstructionRequest(ret, "time");

                }
            }
        }
    }

    /**
     * Returns true only when the switch is on and the config holds at least one instruction with a
     * ret other than -1. Every other case clears the minor flag and returns false.
     */
    @Override
    public boolean handleInstructionConfig(JSONObject config, JSONObject visitorConfig, InstructionCallback callback, boolean isTimeInstruction)
    {
        if (!antiAddictSwitch)
        {
            setMinorFlag(false);
            return false;
        }

        LoginJudgeResult loginJudgeResult = new LoginJudgeResult(config);

        if (!(loginJudgeResult.ret == -1) && loginJudgeResult.instructions!=null && loginJudgeResult.instructions.size()>0) {
            VisitorLoginModel visitorLoginModel = new VisitorLoginModel(visitorConfig);
            List<SingleInstructionModel> instructions = loginJudgeResult.instructions;
            // All instructions share the one VisitorLoginModel built from visitorConfig and are
            // handled in list order, so the last one stays pending.
            for (SingleInstructionModel singleInstructionModel: instructions)
            {
               AntiAddictRet antiAddictRet = new AntiAddictRet(singleInstructionModel, loginJudgeResult.traceId);
               handleInstruction(antiAddictRet, visitorLoginModel, callback, isTimeInstruction);
            }
            return true;
        }else {
            setMinorFlag(false);
            return false;
        }
    }
    
    
    @Override
    public void setAntiAddictListener(AntiAddictListener listener)
    {
        antiAddictListener = listener;
    }
    
    @Override
    public void setDebugEnabled(boolean debugEnabled)
    {
        AntiAddictModule.debugEnabled = debugEnabled;
    }

    /**
     * Re-posts the pending instruction as code 1, which opens its URL whatever its family. Before
     * the first instruction arrives, it does nothing.
     */
    @Override
    public void retryPendingInstruction()
    {
        if (pendingInstruction != null)
        {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = pendingInstruction;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void setMinorFlag(boolean minorFlag)
    {
        AntiAddictModule.minorFlag = minorFlag;
    }

    /**
     * Restarts tracking after setGameBackground has removed the task. gameStarted is still true
     * then, so a start request with factType 11 goes out and a new GameDurationTask is added. If a
     * task already exists, nothing happens.
     */
    @Override
    public void onResumeFromBackground() {
        if (gameStarted) {
            log("resetGameStartFromBackground");

            UserLoginRet userLoginInfo = UserApi.getInstance().getLoginRecord();
            if (isGameDurationStarted())
            {
                return;
            }
            //没有在统计时长时，重新发起时长统计
            GameDurationReportData reportData = new GameDurationReportData();
            reportData.factType = 11;
            reportData.platform = ePlatform.getEnum(userLoginInfo.platform);
            reportData.openId = userLoginInfo.open_id;
            reportData.visitorSwitch = minorFlag?1:0;
            TimeLimitCallback callback = new TimeLimitCallback();
            // The request is built with no callback; the TimeLimitCallback goes only to the
            // GameDurationTask.
            JudgeTimingRequest request = new JudgeTimingRequest(reportData, null);
            getTaskExecutor().enqueue(request);
            getGameDurationStore().addTask(new GameDurationTask(callback, minorFlag));

        }
    }

    /**
     * Starts play-time tracking. It needs the switch on, a logged-in open id and access token, and
     * the app in the foreground. On success it sends a start request and adds a GameDurationTask,
     * and both share one TimeLimitCallback.
     */
    @Override
    public boolean setGameStart()
    {
        String failMessage;
        if (!antiAddictSwitch)
        {
            failMessage = "setGameStart false: 未开启实名认证开关";
        }
        else
        {
            UserLoginRet userLoginRet = getCurrentUser();
             if (TextUtils.isEmpty(userLoginRet.open_id))
            {
                log("setGameStart false: 用户未登录，游戏时长统计需要用户登录后使用");
                return false;
            }
            if (TextUtils.isEmpty(userLoginRet.getAccessToken()))
            {
                log("setGameStart false: 用户未登录，游戏时长统计需要用户登录后使用");
                return false;
            }
            if (!AppLifecycleHandler.isAppForeground())
            {
                failMessage = "setGameStart false: 当前应用不在前台，无法设置游戏开始";
            }
            else
            {
                // Set before the duplicate check, so a repeated call returns false but leaves the
                // game marked as started.
                gameStarted = true;
                if (isGameDurationStarted())
                {
                    failMessage = "setGameStart false: 游戏已调用开始，无需再次调用，如果想结束时长统计，请调用setGameEnd()";
                }
                else
                {
                    log("setGameStart: success");
                    GameDurationReportData reportData = new GameDurationReportData();
                    reportData.factType = 11;
                    reportData.platform = ePlatform.getEnum(userLoginRet.platform);
                    reportData.openId = userLoginRet.open_id;
                    reportData.visitorSwitch = minorFlag?1:0;
                    TimeLimitCallback callback = new TimeLimitCallback();
                    JudgeTimingRequest request = new JudgeTimingRequest(reportData, callback);
                    getTaskExecutor().enqueue(request);
                    getGameDurationStore().addTask(new GameDurationTask(callback, minorFlag));

                    return true;
                }
            }
        }
        log(failMessage);
        return false;
    }

    /**
     * Reports the dismissal to the pending instruction's callback as onError with the visitor
     * switch, the same as the page-finish callback does. With no pending instruction, nothing
     * happens.
     */
    @Override
    public void onPopupDismiss() {
        if (pendingInstruction != null)
        {
            InstructionCallback callback = pendingInstruction.getCallback();
            int outSwitch = pendingInstruction.getVisitorLoginModel().visitorSwitch;
            if (callback != null) {
                callback.onError(outSwitch);
            }
        }
    }

    /**
     * Sends the elapsed seconds with factType 13 and removes the task, but keeps gameStarted true
     * so onResumeFromBackground can start a new task. The request has no callback, so this class
     * never reads its response.
     */
    @Override
    public void setGameBackground()
    {
        //有统计才进行上报
        if (gameStarted) {
            log("setGameBackground");
            if (isGameDurationStarted()) {
                String taskId = "YSDKGameDuration";
                GameDurationTask currentTask = (GameDurationTask) getGameDurationStore().getTask(taskId);
                int gameDuration = currentTask.getElapsedSeconds();
                getGameDurationStore().removeTask(taskId);
                UserLoginRet userLoginInfo = UserApi.getInstance().getLoginRecord();
                GameDurationReportData reportData = new GameDurationReportData();
                reportData.factType = 13;
                reportData.platform = ePlatform.getEnum(userLoginInfo.platform);
                reportData.openId = userLoginInfo.open_id;
                reportData.duration = gameDuration;

                reportData.visitorSwitch = minorFlag ? 1 : 0;

                ResultCallback2 callback = null;
                JudgeTimingRequest request = new JudgeTimingRequest(reportData, callback);
                getTaskExecutor().enqueue(request);
            }
        }
    }

    @Override
    public boolean isMinor()
    {
        return minorFlag;
    }
    
    @Override
    public int getRemainingTime()
    {
        return remainingTime;
    }
}
