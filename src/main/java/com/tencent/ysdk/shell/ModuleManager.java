/*
 * Creates and caches SDK modules by configuration name. A static table maps each name to a module
 * class. Loading a name checks preconditions, creates the class by reflection, runs onInit and
 * stores the instance in the modules map. loadDefaultModules sets the initialized flag and loads a
 * fixed list; after that, getModule loads any other mapped name on first request. In test mode
 * initAllModules runs ModuleInitializer and then calls onRelease on every stored module.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ModuleManager {

    private static final String TAG = "ModuleManager";

    private static final String MODULE_USER_QQ = "user_qq";
    private static final String MODULE_USER_WX = "user_wx";
    private static final String MODULE_USER_GUEST = "user_guest";
    private static final String MODULE_USER_FREE_LOGIN = "user_free_login";
    private static final String MODULE_USER = "user";
    private static final String MODULE_STAT = "stat";
    private static final String MODULE_REPORT = "report";
    private static final String MODULE_BUGLY = "bugly";
    private static final String MODULE_PAY = "pay";
    private static final String MODULE_ICON = "icon";
    private static final String MODULE_IMMERSIVE_ICON = "immersiveIcon";
    private static final String MODULE_LAUNCH_GIFT = "launchGift";
    private static final String MODULE_MSG = "msgBox";
    private static final String MODULE_SHARE = "share";
    private static final String MODULE_H5GAME = "h5game";
    private static final String MODULE_ANTI_ADDICTION = "antiAddiction";
    private static final String MODULE_USER_PHONE = "user_phone";

    // 定义模块
    private static final HashMap moduleClasses = new HashMap();

    static {
        moduleClasses.put(MODULE_USER_QQ, QQUserModule.class);
        moduleClasses.put(MODULE_USER_WX, WxUserModule.class);
        moduleClasses.put(MODULE_USER_GUEST, GuestUserModule.class);
        moduleClasses.put(MODULE_USER_FREE_LOGIN, FreeLoginUserModule.class);
        moduleClasses.put(MODULE_USER, UserModule.class);
        moduleClasses.put(MODULE_STAT, BeaconModule.class);
        moduleClasses.put(MODULE_REPORT, CgiReportModule.class);
        moduleClasses.put(MODULE_BUGLY, BuglyModule.class);
        moduleClasses.put(MODULE_PAY, PayModule.class);
        moduleClasses.put(MODULE_ICON, GameAssistantIcon.class);
        moduleClasses.put(MODULE_IMMERSIVE_ICON, ImmersiveIconModule.class);
        moduleClasses.put(MODULE_LAUNCH_GIFT, LaunchGiftModule.class);
        moduleClasses.put(MODULE_MSG, MsgBoxModule.class);
        moduleClasses.put(MODULE_SHARE, ShareModule.class);
        moduleClasses.put(MODULE_H5GAME, H5GameModule.class);
        moduleClasses.put(MODULE_ANTI_ADDICTION, AntiAddictModule.class);
        moduleClasses.put(MODULE_USER_PHONE,PhoneUserModule.class);
    }

    /**
     * Stays false until loadDefaultModules runs; before then getModule only returns modules
     * already in the map and never loads new ones.
     */
    private boolean initialized;

    /**
     * Loaded module instances keyed by configuration name; an entry appears only after its onInit
     * has returned.
     */
    private final HashMap modules = new HashMap();

    private ModuleManager() {

    }

    /**
     * The key is the configuration name when one is given, otherwise the module's own tag; if both
     * are null the module is not stored.
     */
    private void putModule(String name, BaseModule module) {
        if (module == null) {
            return;
        }
        if (module.tag == null && name == null) {
            return;
        }

        // 用配置key
        String key = null;
        if (name != null) {
            key = name;
        } else {
            key = module.tag;
        }
        modules.put(key, module);
    }

    /**
     * The module class needs an accessible no-argument constructor; instantiation or access
     * failures are printed and leave the module unloaded, so getModule returns null for it.
     */
    private void loadModule(String name, Class<? extends BaseModule> moduleClass) {
        try {
            if (!canLoadModule(name)) {
                return;
            }
            Object obj = moduleClass.newInstance();
            if (obj instanceof BaseModule) {
                BaseModule module = (BaseModule) obj;
                // onInit runs before the module is put in the map, so other threads see it only
                // after initialization finishes.
                module.onInit();
                putModule(name, module);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only three names have preconditions: the QQ module needs a QQ app id, the WeChat module a
     * WeChat app id, and the pay module an offer id. Every other name passes. The name must not be
     * null.
     */
    private boolean canLoadModule(String name) {

        if (name.equals(MODULE_USER_QQ)) {
            if (StringUtils.isEmpty(YsdkCore.getInstance().getQqAppId())) {
                DevTips.logQqModuleInitFailure();
                return false;
            }
        }
        if (name.equals(MODULE_USER_WX)) {
            if (StringUtils.isEmpty(YsdkCore.getInstance().getWxAppId())) {
                DevTips.logWeChatModuleInitFailure();
                return false;
            }
        }
        if (name.equals(MODULE_PAY)) {
            // 支付的offerId未设置时，不要初始化支付
            if (StringUtils.isEmpty(YsdkCore.getInstance().getOfferId())) {
                DevTips.logPayModuleInitFailure();
                return false;
            }
        }
        return true;
    }

    ////////////////// singleton code start ////////////////////
    private static volatile ModuleManager instance;

    /**
     * Double-checked locking; the volatile field makes sure a thread that sees a non-null instance
     * sees it fully constructed.
     */
    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }
    ////////////////// singleton code stop ////////////////////

    private boolean isModuleLoaded(String moduleName) {
        if (modules.containsKey(moduleName) && modules.get(moduleName) != null) {
            Logger2.log(TAG, "moduleName is exist = " + moduleName);
            return true;
        }
        return false;
    }

    // 目前先用map存储模块类目
    private void loadModuleByName(String moduleName) {
        Logger2.log(TAG, "loadModuleByName " + moduleName);
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }

        // 第一重判断模块是否已经初始化
        if (isModuleLoaded(moduleName)) {
            return;
        }

        synchronized (ModuleManager.class) {
            // 第二重判断模块是否已经初始化
            if (isModuleLoaded(moduleName)) {
                return;
            }

            Class cls = (Class) moduleClasses.get(moduleName);
            loadModule(moduleName, (Class<? extends BaseModule>) cls);
        }
    }


    /**
     * Does nothing beyond a log line outside test mode. In test mode any exception from
     * initialization or release is printed and swallowed, so it never reaches the caller.
     */
    public void initAllModules() {
        if (YsdkCore.getInstance().isTestMode()) {
            try {
                DevTips.logSelfCheckStart();
                // 初始化模块
                ModuleInitializer.initialize();

                for (Map.Entry key : (Set<Map.Entry>) modules.entrySet()) {
                    ((BaseModule) key.getValue()).onRelease();
                }

                DevTips.logCheckEnd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger2.log("YSDK is using release domain");
        }
    }

    /**
     * Returns a cached module at once. A missing one is loaded only after loadDefaultModules has
     * run; otherwise, or when loading is blocked by canLoadModule, the result is null.
     */
    public BaseModule getModule(String name) {
        BaseModule module = (BaseModule) modules.get(name);
        if (module != null) {
            return module;
        }

        if (initialized) {
            loadModuleByName(name);
            module = (BaseModule) modules.get(name);
        }

        return module;
    }

    public void loadDefaultModules() {
        // Set before loading, so getModule calls made while these modules initialize can load
        // further modules on demand.
        initialized = true;

        // Loads twelve of the seventeen mapped names in this order; report, bugly, launchGift,
        // share and antiAddiction load only when first requested through getModule.
        loadModuleByName(MODULE_STAT);
        loadModuleByName(MODULE_MSG);
        loadModuleByName(MODULE_USER_QQ);
        loadModuleByName(MODULE_USER_WX);
        loadModuleByName(MODULE_USER_GUEST);
        loadModuleByName(MODULE_USER);
        loadModuleByName(MODULE_USER_PHONE);
        loadModuleByName(MODULE_USER_FREE_LOGIN);
        loadModuleByName(MODULE_PAY);
        loadModuleByName(MODULE_IMMERSIVE_ICON);
        loadModuleByName(MODULE_H5GAME);
        loadModuleByName(MODULE_ICON);
    }


}
