/*
 * Runs the self-update flow on top of TMAssistantSDK as a lazily created singleton. checkUpdate
 * filters by switches, device info and the check interval, then builds a NetworkMonitor,
 * initializes the SDK with tmUpdateListener and yybDownloadListener, and asks for an update check.
 * The check result becomes an UpdateInfo, and when an update is needed a progress dialog is
 * posted. Confirming in that dialog starts either the Yyb route or the direct APK update through
 * dialogListener. Download callbacks write yybDownloadState and updateInfo's state, which
 * onResume, syncDownloadState and releaseSdk read to decide whether to reset, restart or release.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMAssistantSDK;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.tencent.ysdk.shell.DebugConfigStore;
import com.tencent.ysdk.shell.DisplayUtils;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.SdkConfig;
import com.tencent.ysdk.shell.SwitchConfig;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.shell.framework.AppLifecycleHandler;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.Locale;

public class SelfUpdateManager {
    private static final String TAG = "YSDK.SelfUpdateManager";
    /**
     * Progress of the Yyb route, written by yybDownloadListener callbacks.
     */
    private DownloadState yybDownloadState = DownloadState.unknow;

    /**
     * Snapshots taken in onDialogClosed and just before a retry; syncDownloadState compares them
     * with the current states to spot a download that went from downloading to success since the
     * snapshot.
     */
    private DownloadState lastYybDownloadState = DownloadState.unknow;
    private DownloadState lastApkState = DownloadState.unknow;
    /**
     * Built by handleUpdateInfo from each non-null check result; getVersionKey and onDialogClosed
     * check it for null before use.
     */
    private UpdateInfo updateInfo;
    private UpdateCallback updateListener;
    private boolean forceUpdateFlag = false;
    /**
     * Set by onNetworkError; once true, isUseYyb sends every later update attempt through Yyb
     * whatever the mode switch says.
     */
    private boolean networkErrorFlag = false;
    /**
     * Set when a check is requested; shouldCheckUpdate then refuses further non-mandatory checks
     * on this instance.
     */
    private boolean updateChecked = false;
    private SelfUpdateProgressDialog updateDialog;
    /**
     * True after initSdk returns normally and false again after releaseSdk destroys the SDK;
     * onResume schedules a new check only while it is false.
     */
    private boolean sdkInitialized = false;
    private NetworkMonitor networkMonitor;
    private static SelfUpdateManager instance;

    public SelfUpdateManager() {
    }

    /**
     * The lock makes concurrent first calls create and share one instance.
     */
    public static SelfUpdateManager getInstance() {
        synchronized (SelfUpdateManager.class) {
            if (instance == null) {
                instance = new SelfUpdateManager();
            }
        }
        return instance;
    }

    public static boolean isSelfUpdateEnabled() {
        // Mode defaults to 1 when unset; mode 0 turns the whole flow off, and mode 1 also selects
        // the Yyb route in isUseYyb.
        return SdkConfig.getInstance().isEnabled() && SwitchConfig.getInt("YSDK_SELFUPDATE_MODE", 1) != 0;
    }

    /**
     * Returns early unless the SDK was initialized, and keeps it alive while either the APK or the
     * Yyb download is running; if destroy throws, sdkInitialized stays true.
     */
    public void releaseSdk() {
        if (!sdkInitialized) {
            return;
        }
        // 当前正在下载时不释放
        if (updateInfo.getState() == DownloadState.downloading || yybDownloadState == DownloadState.downloading) {
            return;
        }
        try {
            TMAssistantSDK.get().destroy();
            sdkInitialized = false;
        } catch (Exception e) {
            Logger2.error(TAG, "initSDK exception:" + e);
        }
    }

    /**
     * Converts bytes to MB and picks a unit: 52,428,800 bytes is 50 MB, giving "50.0M";
     * 2,147,483,648 bytes is 2048 MB, above 1024, giving "2.00G"; exactly 1024 MB stays "1024.0M"
     * because the test is strictly greater. The default locale decides the decimal separator.
     */
    private String formatApkSize() {
        // 更新包大小
        long ApkSize = getInstance().updateInfo.getApkSize();
        // 展示大小
        String formatApkSize;
        // 单位MB
        float mb = ApkSize / 1048576f;
        float gb = mb / 1024f;
        if (mb > 1024) {
            formatApkSize = String.format(Locale.getDefault(), "%.2fG", gb);
        } else {
            formatApkSize = String.format(Locale.getDefault(), "%.1fM", mb);
        }
        return formatApkSize;
    }

    /**
     * Runs through TaskExecutor.post from the check callback. A dialog already on screen is only
     * reset; otherwise a new one is created and shown, the check time is saved and network
     * monitoring starts, so these steps happen once per new dialog. The detail text is rebuilt in
     * both cases.
     */
    private void showUpdateDialog(long apkSize) {
        Activity act = YsdkCore.getInstance().getCurrentActivity();
        // With act declared as Activity this test only rejects null, so no dialog appears without
        // a current activity.
        if (act instanceof Activity) {
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.resetState();
            } else {
                updateDialog = new SelfUpdateProgressDialog(act);
                updateDialog.listener = dialogListener;
                updateDialog.show();
                saveCheckTime();
                // 监听网络状态
                networkMonitor.register();
            }

            // For example size "50.0M", version name "2.1" and code 7 give "50.0M | 版本2.1.7"; the
            // Wi-Fi hint is added only on the direct APK route.
            String titleDetail = formatApkSize() + " | 版本" + updateInfo.getVersionName() + "." + updateInfo.getVersionCode();
            if (!isUseYyb()) {
                titleDetail += " | 建议切换Wi-Fi环境";
            }
            updateDialog.setDetailText(titleDetail);

            Logger2.debug(TAG, "showNormalUpdateDialog titleDetail:" + titleDetail
                + ", download status:" + updateInfo.getState() + ", isMustUpdate:" + isMustUpdate());
        }
    }

    private void initNetworkMonitor(android.app.Activity act) {
        // Losses reported by this monitor reach NetworkErrorCallback, which posts the delayed
        // toast.
        networkMonitor = new NetworkMonitor(act, new NetworkErrorCallback(this, act));
    }

    /**
     * Update method 0 becomes noUpdate and 1 or 2 become needUpdate; any other method leaves
     * unknow. A null result changes nothing and keeps the previous UpdateInfo. The parameter
     * shadows the field, so the assignment goes through SelfUpdateManager.this.
     */
    private void handleUpdateInfo(TMSelfUpdateUpdateInfo updateInfo) {
        DownloadState updateState = DownloadState.unknow;
        if (updateInfo != null) {
            Logger2.debug(TAG, "onUpdateInfoReceived=" + updateInfo.toString());
            if (updateInfo.getStatus() == 1) {
                updateState = DownloadState.unknow;
            }
            int updateMethod = updateInfo.getUpdateMethod();
            switch (updateMethod) {
                case 0:
                    updateState = DownloadState.noUpdate;
                    break;
                case 2:
                case 1:
                    updateState = DownloadState.needUpdate;
                    break;
            }
            Logger2.debug(TAG, "updateState:" + updateState);
            SelfUpdateManager.this.updateInfo = new UpdateInfo(updateState, updateInfo.getNewApkSize(), updateInfo.getPatchSize(),
                updateInfo.getUpdateDownloadUrl(), updateInfo.versionname, updateInfo.versioncode);
        }
    }

    /**
     * fromYYB selects the Yyb route inside the SDK; any exception is only logged and no state is
     * changed.
     */
    private void startSelfUpdate2(boolean fromYYB) {
        try {
            TMAssistantSDK.get().startSelfUpdate(fromYYB);
        } catch (Exception e) {
            Logger2.error(TAG, "startUpdate Exception:" + e);
        }
    }

    /**
     * Receives check results and APK download events for the direct update route.
     */
    private ITMSelfUpdateListener tmUpdateListener = new ITMSelfUpdateListener() {
        // 检查更新结果回调
        @Override
        public void onUpdateInfoReceived(final TMSelfUpdateUpdateInfo updateInfo) {
            Logger2.debug(TAG, "onUpdateInfoReceived:" + updateInfo.toString());
            handleUpdateInfo(updateInfo);
            // Read from the field just rebuilt by handleUpdateInfo, not from the SDK object.
            DownloadState currentState = SelfUpdateManager.this.updateInfo.getState();
            if (updateListener != null) {
                // The listener gets the new info through onFailure on every check result, whether
                // or not an update is needed.
                updateListener.onFailure(SelfUpdateManager.this.updateInfo);
            }

            // 显示弹窗
            if (currentState == DownloadState.needUpdate) {
                // Showing the dialog is posted through TaskExecutor rather than run inside the SDK
                // callback.
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(updateInfo.getNewApkSize());
                    }
                });
            }
        }

        // apk 下载进度回调
        @Override
        public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
            Logger2.debug(TAG, "onDownloadAppProgressChanged receiveDataLen:" + receiveDataLen + ", totalDataLen:" + totalDataLen);
            // Skipped when no dialog exists; a total length of 0 gives an infinite or NaN percent.
            SelfUpdateProgressDialog dialog = updateDialog;
            if (dialog != null) {
                // For example 5,000,000 of 20,000,000 bytes gives 25.0.
                dialog.setProgress((float) (receiveDataLen * 100.0 / totalDataLen));
            }
        }

        // apk 下载状态回调
        @Override
        public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
            Logger2.debug(TAG, "onDownloadAppStateChanged state=" + state + ",errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            DownloadState updateState = DownloadState.unknow;
            // Codes 100 to 104 map to success, downloading, download failed, composing and compose
            // failed; any other code stays unknow and still overwrites the stored state below.
            switch (state) {
                case 100:
                    updateState = DownloadState.downloadSuccess;
                    SelfUpdateReport.reportSuccDownload();
                    // The per-version flag lets a later startUpdate report install events for an
                    // APK that was already downloaded.
                    saveDownloadFlag(true);
                    // Install events are reported right away only while the app is in the
                    // foreground.
                    if (AppLifecycleHandler.isAppForeground()) {
                        SelfUpdateReport.reportBeginInstall();
                        SelfUpdateReport.reportSuccInstall();
                    }
                    break;
                case 101:
                    updateState = DownloadState.downloading;
                    SelfUpdateReport.reportStartDownload();
                    break;
                case 102:
                    updateState = DownloadState.downloadFailed;
                    // Both failure codes go through onNetworkError, which sets networkErrorFlag so
                    // the next startUpdate takes the Yyb route.
                    onNetworkError();
                    break;
                case 103:
                    updateState = DownloadState.composing;
                    break;
                case 104:
                    updateState = DownloadState.composeFailed;
                    onNetworkError();
                    break;
            }
            // This is the outer field; the check covers state events that arrive before any check
            // result has built it.
            if (updateInfo != null) {
                updateInfo.setState(updateState);
            }
        }
    };

    /**
     * Receives Yyb download progress and state changes, feeding yybDownloadState and the dialog.
     */
    private YYBDownloadListener yybDownloadListener = new YYBDownloadListener() {
        @Override
        public void onDownloadYYBProgressChanged(final String url, final long receivedLen, final long totalLen) {
            Logger2.debug(TAG, "onDownloadYYBProgressChanged s:" + url + ", l:" + receivedLen + ", l1:" + totalLen);
            // The state is set on the calling thread, while the dialog update is posted and
            // skipped when the app is in the background or no dialog exists.
            final float progress = (float) (receivedLen * 100.0 / totalLen);
            yybDownloadState = progress == 1f ? DownloadState.downloadSuccess : DownloadState.downloading;
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (AppLifecycleHandler.isAppForeground() && updateDialog != null) {
                        updateDialog.setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onCheckDownloadYYBState(final String url, final int state, long receivedLen, long totalLen) {
            Logger2.debug(TAG, "onCheckDownloadYYBState s:" + url + ", i:" + state + ", l:" + receivedLen + ", l1:" + totalLen);
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // 准备安装
                    if (AppLifecycleHandler.isAppForeground() && state == 4) {
                        updateDialog.setProgress(100f);
                        updateDialog.setCancelButtonText("准备安装中");
                    }
                }
            });
        }

        @Override
        public void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg) {
            Logger2.debug(TAG, "onDownloadYYBStateChanged url:" + url + ", state:" + state + ", errorCode:" + errorCode + "errorMsg:" + errorMsg);
            // States 4, 11 and 12 map to downloadSuccess, beginInstall and installSuccess; any
            // other state leaves yybDownloadState as it was, unlike the APK handler, which resets
            // to unknow.
            switch (state) {
                case 4:
                    yybDownloadState = DownloadState.downloadSuccess;
                    break;
                case 11:
                    yybDownloadState = DownloadState.beginInstall;
                    break;
                case 12:
                    yybDownloadState = DownloadState.installSuccess;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 判断是否使用应用宝更新
     */
    public static boolean isUseYyb() {
        // 之前出现过网络异常，改用应用宝更新
        if (getInstance().networkErrorFlag) {
            return true;
        }
        // Mode 1, also the default, chooses Yyb; mode 0 already disables updating in
        // isSelfUpdateEnabled, so only other nonzero modes take the direct APK route.
        return SwitchConfig.getInt("YSDK_SELFUPDATE_MODE", 1) == 1;
    }

    /**
     * Button handlers of the progress dialog, attached to each new dialog in showUpdateDialog.
     */
    private UpdateDialogListener dialogListener = new UpdateDialogListener() {
        @Override
        public void onUpdateRequested() {
            // The update is requested before the listener hears updating, so the listener is told
            // after the SDK call has returned or failed.
            startUpdate();
            if (updateListener != null) {
                updateListener.onSuccess(ManagerState.updating);
            }
        }

        @Override
        public void onDeclined() {
            if (updateListener != null) {
                // Declining is reported to the listener through onStart before cleanup.
                updateListener.onStart();
            }

            // 关闭窗口，释放dialog及sdk
            releaseSdk();
            networkMonitor.unregister();

            if (isMustUpdate()) {
                Logger2.error(TAG, "cancel update");
                // Declining a mandatory update ends the process with status 1, so the dialog
                // reference below is not cleared in that case.
                System.exit(1);
            }

            // Clearing it makes the next showUpdateDialog build a fresh dialog and repeat its
            // first-show steps; onCancel keeps the reference.
            updateDialog = null;
        }

        @Override
        public void onCancel() {
            // 关闭窗口，释放dialog及sdk
            releaseSdk();
            networkMonitor.unregister();
        }
    };

    private void startUpdate() {
        // The route is decided at call time, so a network error between attempts moves the retry
        // to Yyb.
        boolean useYyb = isUseYyb();
        Logger2.debug(TAG, "startUpdate isUseYYB:" + useYyb);
        if (useYyb) {
            updateByYyb();
        } else {
            Logger2.debug(TAG, "startSelfUpdate apk status" + updateInfo.getState());
            // 已下载完成时上报安装
            if (loadDownloadFlag()) {
                SelfUpdateReport.reportBeginInstall();
                SelfUpdateReport.reportSuccInstall();
            }
            startSelfUpdate2(false);
        }
    }

    private void saveDownloadFlag(boolean flag) {
        // No UpdateInfo means no key, so nothing is stored.
        String key = getVersionKey();
        if (key == null) {
            return;
        }
        DebugConfigStore.put(key, flag);
    }

    private boolean loadDownloadFlag() {
        String key = getVersionKey();
        if (key == null) {
            return false;
        }
        // Any stored value that is not a Boolean counts as false.
        Object value = DebugConfigStore.get(key, false);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        return false;
    }

    private String getVersionKey() {
        if (updateInfo == null) {
            return null;
        }
        // For example version name "2.1" and code 7 give the key "2.17".
        return updateInfo.getVersionName() + updateInfo.getVersionCode();
    }

    private void updateByYyb() {
        try {
            int yybState = TMAssistantSDK.get().checkYYBInstallState();
            Logger2.debug(TAG, "updateByYYB yyb state:" + yybState);
            // State 0 means Yyb is installed and updates through it; states 1 or 2 start a Yyb
            // pre-download; any other value does nothing.
            if (yybState == 0) {
                // 应用宝已安装，通过应用宝更新
                startSelfUpdate2(true);
            } else if (yybState == 2 || yybState == 1) {
                // 预下载应用宝
                startPreDownloadYyb();
            }
        } catch (Exception e) {
            // Exceptions are only printed; neither the dialog nor the listener is told.
            e.printStackTrace();
        }
    }

    private int getCheckInterval() {
        // Days between non-mandatory checks, 2 when the switch is unset.
        return SwitchConfig.getInt("YSDK_SELFUPDATE_CHECK_INTERVAL", 2);
    }

    public void checkUpdate(android.app.Activity act, UpdateCallback callback) {
        Logger2.debug(TAG, "checkUpdate activity:" + act + ", updateCheckInterval:" + getCheckInterval() + ", canSelfUpdate:" + isSelfUpdateEnabled());
        // Returns silently when disabled, when the device info with OAID is empty or when
        // shouldCheckUpdate refuses.
        if (!isSelfUpdateEnabled()) {
            return;
        }
        if (DisplayUtils.buildDeviceInfoWithOaid(act).isEmpty()) {
            return;
        }
        if (!shouldCheckUpdate()) {
            return;
        }

        // The monitor and SDK are set up, and the listener stored, before the check request so its
        // result can reach the listener; a null callback clears any earlier listener.
        initNetworkMonitor(act);
        initSdk();
        // Set before the request, so even a failed request blocks later non-mandatory checks on
        // this instance.
        updateChecked = true;
        updateListener = callback;
        // 触发自更新拉取
        try {
            TMAssistantSDK.get().checkSelfUpdate();
        } catch (Exception e) {
            Logger2.error(TAG, "initSDK exception:" + e);
        }
    }

    void startPreDownloadYyb() {
        try {
            TMAssistantSDK.get().startPreDownloadYYB(true);
        } catch (Exception e) {
            Logger2.error(TAG, "startPreDownloadYYB:" + e);
        }
    }

    public boolean isMustUpdate() {
        // The switch takes precedence; otherwise forceUpdateFlag decides, which starts false.
        if (SwitchConfig.getBoolean("YSDK_SELFUPDATE_IS_MUST", false)) {
            return true;
        }
        return forceUpdateFlag;
    }

    /**
     * Called for APK download and compose failures; it toasts on the current activity, sets the
     * flag that moves later attempts to Yyb, and marks the dialog as failed only while it is
     * showing.
     */
    public void onNetworkError() {
        Toast.makeText(YsdkCore.getInstance().getCurrentActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        networkErrorFlag = true;
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.showUpdateError();
        }
    }

    public void onResume(final android.app.Activity act) {
        Logger2.debug(TAG, "onResume:" + act);
        // Null or finishing activities are ignored entirely.
        if (act == null || act.isFinishing()) {
            Logger2.debug(TAG, "onResume act is null or finishing");
            return;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            // A dialog is reset, and a restart considered, only while neither download is running,
            // so active progress is not wiped.
            if (updateInfo.getState() != DownloadState.downloading
                && yybDownloadState != DownloadState.downloading) {
                // 非下载状态才更新dialog
                updateDialog.resetState();
                syncDownloadState();
            }
        }

        // Only the main activity can trigger a delayed check, and only while the SDK is not
        // initialized.
        if (!YsdkCore.getInstance().isMainActivity(act)) {
            return;
        }
        if (!sdkInitialized) {
            // The check runs 2 seconds later with no callback, so its results reach no listener.
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkUpdate(act, null);
                }
            }, 2000);
        }
    }

    /**
     * Restarts only on a transition since the last snapshot, e.g. lastApkState downloading with
     * the APK state now downloadSuccess. The task refreshes both snapshots before startUpdate so
     * the same transition does not trigger again.
     */
    private void syncDownloadState() {
        // 下载已完成但上次记录仍为下载中时，重新开始更新
        if (((yybDownloadState == DownloadState.downloadSuccess && lastYybDownloadState == DownloadState.downloading)
            || (updateInfo.getState() == DownloadState.downloadSuccess && lastApkState == DownloadState.downloading))) {
            // 延迟1.5s后再尝试
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastYybDownloadState = yybDownloadState;
                    lastApkState = updateInfo.getState();
                    startUpdate();
                }
            }, 1500);
        }

    }

    boolean shouldCheckUpdate() {
        // A mandatory update skips both the session flag and the interval.
        if (isMustUpdate()) {
            // 强更提示都是实时更新
            return true;
        }

        if (updateChecked) {
            return false;
        }
        // 非强更按检查间隔（天）提醒
        long lastTime = getLastCheckTime();
        long currentTime = System.currentTimeMillis();
        // For an interval of 2 days the limit is 172,800,000 ms; a check 30 hours ago is
        // 108,000,000 ms, so it returns false. With no stored time the last time is 0 and the
        // check passes.
        if ((currentTime - lastTime) < getCheckInterval() * 86400000L) {
            return false;
        }
        return true;
    }

    public void onDialogClosed() {
        // 记录关闭时的下载状态
        lastYybDownloadState = yybDownloadState;
        if (updateInfo != null) {
            lastApkState = updateInfo.getState();
        }
        SelfUpdateReport.reportH5PageOut("2");
    }

    public void saveCheckTime() {
        // In this class only showUpdateDialog calls this, so the interval counts from the last new
        // dialog rather than the last request.
        DebugConfigStore.put("check_self_update_last_time_key", System.currentTimeMillis());
    }

    long getLastCheckTime() {
        // Any value that is not a Long reads as 0, which lets the next interval test pass.
        Object value = DebugConfigStore.get("check_self_update_last_time_key", 0l);
        if (value instanceof Long) {
            return Long.valueOf(((Long) value).longValue());
        }
        return 0;
    }

    public boolean isYybInstalled() {
        try {
            // Uses the same state code 0 as updateByYyb; an exception counts as not installed.
            if (TMAssistantSDK.get().checkYYBInstallState() == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger2.error(TAG, "hasInstallYyb:" + e);
            return false;
        }
    }

    public void initSdk() {
        Bundle opt = new Bundle();
        // 拉起场景
        opt.putString("scene", "FOO");
        try {
            // Registers both listeners with the app context; sdkInitialized becomes true only if
            // this call returns normally, and checkUpdate runs it before checkSelfUpdate.
            TMAssistantSDK.get().initSelfUpdate(
                YsdkCore.getInstance().getAppContext(),
                "YOUR_SELF_UPDATE_CHANNEL_ID", tmUpdateListener, yybDownloadListener, opt);
            sdkInitialized = true;
        } catch (Exception e) {
            Logger2.error(TAG, "initSDK exception:" + e);
        }
    }

}
