/*
 * Routes calls into the YSDK inner API and loads native libraries. invoke calls the core API class
 * through PluginCall when YSDKInitProvider reports a loaded plugin, and the shell API class
 * through jOOR Reflect otherwise. It turns any failure into a null result after crash handling.
 * Native code is loaded either by system library name or from a patch directory, and getLibDirABI
 * and mapABI build the ordered ABI set that the patch lookup loops over.
 */
package com.tencent.ysdk.framework.dynamic;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.dynamic.invoke.PluginCall;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import org.joor.Reflect;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class YSDKDynamicUtil {
    private static final java.lang.String TAG = "YSDKDynamicUtil";

    /**
     * Both API classes are given only as strings, so renaming either class is not caught by the
     * compiler and shows up as an invoke failure.
     */
    private static final String CORE_API = "com.tencent.ysdk.core.framework.YSDKInnerApi";
    private static final String SHELL_API = "com.tencent.ysdk.shell.framework.YSDKInnerApi";

    // 调用动态so失败时， 进行宕机保护处理的api
    private static final String INIT_METHOD = "init";
    private static final String REPORT_ERROR_METHOD = "reportStatError";

    /**
     * 获取 当前设备支持的ABI，进行有序去重，及手机类型 -> 兼容ABI的映射
     *
     * @return Set<String> ABI
     */
    private static Set<String> getLibDirABI() {
        // LinkedHashSet keeps the first position of each ABI and drops repeats. For example,
        // supported ABIs [arm64-v8a, armeabi-v7a, armeabi] map to {arm64-v8a}, {armeabi-v7a,
        // armeabi} and {armeabi}, which merge into arm64-v8a, armeabi-v7a, armeabi.
        Set<String> dirSet = new LinkedHashSet<String>();

        // SUPPORTED_ABIS exists from API 21 and is listed in preference order, while older devices
        // only expose the single CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                dirSet.addAll(mapABI(abi));
            }
        } else {
            dirSet.addAll(mapABI(Build.CPU_ABI));
        }

        return dirSet;
    }

    /**
     * 动态调用 YSDK 内部api
     *
     * @param methodName api名称
     * @param args       参数
     * @return 调用结果，失败时为null
     */
    public static <T> T invoke(String methodName, Object... args) {
        // Any Throwable from the reflective call lands in the catch below and the method returns
        // null. Callers must therefore treat null as a failed call.
        try {
            if (YSDKInitProvider.isLoadPlugin()) {
                return PluginCall.on(CORE_API).call(methodName, args).get();
            } else {
                return Reflect.on(SHELL_API).call(methodName, args).get();
            }
        } catch (Throwable t) {
            // The recovery depends on the API that failed. Only the default branch both runs crash
            // handling and reports the throwable through DynamicInnerApi.
            switch (methodName) {
                case INIT_METHOD:
                    //YSDK init 时加载插件失败， 清空加载过的插件信息
                    YSDKInitProvider.clearLoadedPlugin(YSDKInitProvider.getApplicationContext());
                    break;
                case REPORT_ERROR_METHOD:
                    //避免循环调用上报 导致app死亡
                    YSDKInitProvider.dealWithLaunchCrash();
                    break;
                default:
                    YSDKInitProvider.dealWithLaunchCrash();
                    DynamicInnerApi.reportStatError(null, t);
            }
            Logger.e(TAG, "invoke fail " + Log.getStackTraceString(t));
        }
        return null;
    }

    /**
     * load core.so
     */
    private static void loadDefaultSo(String name) {
        Logger.d(TAG, "loadDefaultSo");
        try {
            // The name is bare, e.g. tls_sec for libtls_sec.so. Any Throwable, such as a missing
            // library, is logged and swallowed, so callers of loadSo get no failure signal.
            System.loadLibrary(name);
            Logger.d(TAG, "YSDKSo module is OK");
        } catch (Throwable re) {
            re.printStackTrace();
            Logger.d(TAG, "YSDKSo module is bad");
        }
    }

    /**
     * 加载"打的补丁" lib
     *
     * @param dir     lib所在目录
     * @param libName 动态补丁文件名  eg:libtls_sec.so 去掉 "lib"开头 及".so"结尾：tls_sec
     */
    private static boolean loadPatchLib(File dir, String libName) {
        if (dir == null || TextUtils.isEmpty(libName)) {
            Logger.d(TAG, "illegal parameter!");
            return false;
        }
        // The .so suffix and lib prefix are added below, so a full file name is refused rather
        // than turned into liblibtls_sec.so.so.
        if (libName.endsWith(".so")) {
            Logger.d(TAG, "illegal libName!");
            return false;
        }

        // 当前设备支持的ABI
        Set<String> amABI = getLibDirABI();

        // 入参 libName -> 实际文件名 eg: tls_sec -> libtls_sec.so
        String libFileName = "lib" + libName + ".so";
        File libFile = null;
        // The candidate path is dir/lib<name>.so, and the loop stops at the first candidate that
        // exists with non-zero length. If the ABI set is empty, nothing is checked and the method
        // returns false.
        for (String abi : amABI) {
            String tmpPath = dir.getAbsolutePath() + "/" + libFileName;

            File tmpLibFile = new File(tmpPath);

            // 如果文件存在&& 文件大小不为0 才赋值
            if (tmpLibFile.exists() && tmpLibFile.length() > 0) {
                libFile = tmpLibFile;
                break;
            }
        }

        if (libFile != null) {
            Logger.d(TAG, "find matched lib file : " + libFile.getAbsolutePath());
            try {
                System.load(libFile.getAbsolutePath());
                Logger.d(TAG, "load patch lib success : " + libName);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // 如果加载失败
                return false;
            }
        }
        return false;
    }

    /**
     * 加载"打的补丁" lib
     *
     * @param libName 动态补丁文件名  eg:libtls_sec.so 去掉 "lib"开头 及".so"结尾：tls_sec
     */
    private static boolean loadPatchLib(String libName) {
        if (TextUtils.isEmpty(libName)) {
            Logger.d(TAG, "illegal parameter!");
            return false;
        }
        if (libName.endsWith(".so")) {
            Logger.d(TAG, "illegal libName!");
            return false;
        }
        // TODO loadedPlugin maybe null
        String libDir = PluginManager.getInstance().getLoadedPluginInfo().getPluginFileInfo().getLibPath();

        // Uses the lib directory of the plugin PluginManager holds as loaded, which PluginFileInfo
        // derives as <base>/<version>/lib.
        return loadPatchLib(new File(libDir), libName);
    }

    public static void loadSo(String name) {
        loadDefaultSo(name);
    }

    /**
     * 根据app实际abi规则，返回对应的 lib 目录名集合
     */
    private static Set<String> mapABI(String appABI) {
        // The set is ordered so the preferred directory comes first. An ABI not listed here yields
        // an empty set and adds nothing to getLibDirABI.
        Set<String> targetABI = new LinkedHashSet<String>();

        switch (appABI) {
            case "arm64-v8a":
                // [phone ABI] arm64-v8a ->
                // [dir ABI] arm64-v8a
                targetABI.add("arm64-v8a");
                break;

            case "armeabi-v7a":
            case "armeabi-v7a-hard":
                // [phone ABI] armeabi-v7a & armeabi-v7a-hard ->
                // [dir ABI] armeabi-v7a | armeabi
                targetABI.add("armeabi-v7a");
                targetABI.add("armeabi");
                break;

            case "armeabi":
                // [phone ABI] armeabi
                // [dir ABI] armeabi
                targetABI.add("armeabi");
                break;

            case "x86_64":
                // [phone ABI] x86_64 ->
                // [dir ABI] x86_64
                targetABI.add("x86_64");
                break;

            case "x86":
                // [phone ABI] x86 ->
                // [dir ABI] x86
                targetABI.add("x86");
                break;

            case "mips64":
                // [phone ABI] mips64 ->
                // [dir ABI] mips64
                targetABI.add("mips64");
                break;

            case "mips":
                // [phone ABI] mips ->
                // [dir ABI] mips
                targetABI.add("mips");
                break;

            default:
                break;
        }
        return targetABI;
    }
}
