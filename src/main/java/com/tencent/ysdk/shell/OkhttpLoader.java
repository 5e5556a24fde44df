/*
 * Checks whether the okhttp3 and okio libraries are on the class path and, when either is missing,
 * injects it at runtime from a dex file in the app's cache directory. The injection opens the dex
 * with a DexClassLoader, then uses reflection on BaseDexClassLoader's pathList to splice that
 * loader's dex elements in front of the app class loader's own. After loading, prepareOkhttp
 * confirms the result by calling okhttp's version method through jOOR and shows a toast, then
 * returns a numeric status code. The public static existence flags are refreshed by both
 * checkOkhttp and prepareOkhttp.
 */
package com.tencent.ysdk.shell;

import android.widget.Toast;

import org.joor.Reflect;
import com.tencent.ysdk.shell.framework.YsdkCore;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class OkhttpLoader {
    public static boolean okhttpExists = false;
    public static boolean okioExists = false;
    public static boolean okioPrepared = false;
    public static boolean okhttpPrepared = false;

    /**
     * Reads the dexElements array held by a class loader's path list.
     */
    private static Object getDexElements(Object pathList) throws IllegalAccessException, NoSuchFieldException {
        return getField(pathList, pathList.getClass(), "dexElements");
    }
    /**
     * setAccessible(true) allows private fields to be read and written.
     */
    private static Object getField(Object target, Class cl, String field) throws NoSuchFieldException, IllegalAccessException {
        Field f = cl.getDeclaredField(field);
        f.setAccessible(true);// 只要设置安卓不要检查，就可以反射了
        return f.get(target);
    }

    private static void setField(Object target, Class cl, String field, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        Field f = cl.getDeclaredField(field);
        f.setAccessible(true);// 只要设置安卓不要检查，就可以反射了
        f.set(target, value);
    }

    /**
     * The field is looked up on BaseDexClassLoader itself because getDeclaredField only sees
     * fields declared on that exact class, not on subclasses such as DexClassLoader.
     */
    private static Object getPathList(Object classLoader)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return getField(classLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * Builds a new array of the left array's component type, holding all left elements followed by
     * all right ones. Example: lengths 2 and 3 give a length-5 array with the right-hand elements
     * at indices 2 to 4.
     */
    private static Object combineArrays(Object arrayLhs, Object arrayRhs){
        Class<?> componentType = arrayLhs.getClass().getComponentType();
        int lhsLength = Array.getLength(arrayLhs);
        int rhsLength = Array.getLength(arrayRhs);
        int totalLength = lhsLength + rhsLength;
        Object result = Array.newInstance(componentType, totalLength);

        for(int m = 0; m < totalLength; m++){
            if(m < lhsLength){
                Array.set(result, m, Array.get(arrayLhs, m));
            } else {
                Array.set(result, m, Array.get(arrayRhs, m - lhsLength));
            }
        }
        return result;
    }

    /**
     * Opens the dex with a DexClassLoader whose parent is the app loader. It then writes back into
     * the app loader's path list a combined array with the new dex elements first, so classes in
     * this file are found before any already on the path.
     */
    private static void loadDexFile(File dexFile) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        ClassLoader baseClassLoader= YsdkCore.getInstance().getAppContext().getClassLoader();

        Object dexPathList = getPathList(new DexClassLoader(dexFile.getAbsolutePath(),null, null,baseClassLoader));

        Object pathList = getPathList(baseClassLoader);

        Object dexElements = combineArrays(getDexElements(dexPathList),getDexElements(pathList));

        Object pathList2 = getPathList(baseClassLoader);

        setField(pathList2, pathList2.getClass(),"dexElements", dexElements);
    }

    /**
     * Any Exception from Class.forName, including ClassNotFoundException, counts as "absent".
     */
    private static boolean classExists(String name){
        try {
            Class.forName(name);
        } catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Only refreshes the two static existence flags and logs them; nothing is loaded.
     */
    public static void checkOkhttp(){
        try{
            okhttpExists = classExists("okhttp3.OkHttpClient");
            okioExists = classExists("okio.Okio");
            Logger2.debug(GAME_GROUP_Login_TAG, "checkOkhttp isOkhttpExists= " + okhttpExists + " , isOkioExists= " + okioExists);
        } catch(Exception e){
            Logger2.warn(GAME_GROUP_Login_TAG, "checkOkhttp "+ e.getMessage());
        }
    }
    /**
     * Returns 103115 when both libraries are already present, and 0 after a successful load.
     * Returns 103116 or 103117 when a missing library's dex file is absent, and 103118 on any
     * exception. Missing libraries are loaded from "okhttp-3.10.0.dex" and "okio-1.14.0.dex" under
     * /data/data/<package>/cache.
     */
    public static int prepareOkhttp(){
        try{
            okhttpExists = classExists("okhttp3.OkHttpClient");
            okioExists = classExists("okio.Okio");

            if(okhttpExists && okioExists){
                Logger2.debug(GAME_GROUP_Login_TAG, "prepareOkhttpIfNeed isOkhttpExists true isOkIoExists true");
                return GAME_GROUP_RET_ALREADY_EXISTS;
            }

            String path = "/data/data/" + YsdkCore.getInstance().getAppContext().getPackageName() +"/cache";
            Logger2.debug(GAME_GROUP_Login_TAG, "prepareOkhttpIfNeed cachePath= " + path);
            File okhttpDex = new File(path, "okhttp-3.10.0.dex");
            File okioDex = new File(path,"okio-1.14.0.dex");
            // Both files are checked before either is loaded, so a missing okio file stops the
            // call before okhttp is injected.
            if(!okhttpExists && !okhttpDex.exists()){
                Logger2.debug(GAME_GROUP_Login_TAG, "okhttpDexFile not exists " + okhttpDex.toString());
                return GAME_GROUP_RET_OHHTTP_NOTEXISTS;
            }

            if(!okioExists && !okioDex.exists()){
                Logger2.debug(GAME_GROUP_Login_TAG, "okioDexFile not exists " + okioDex.toString());
                return GAME_GROUP_RET_OHIO_NOTEXISTS;
            }

            if(!okhttpExists){
                Logger2.debug(GAME_GROUP_Login_TAG, "fill okioDexFile");
                loadDexFile(okhttpDex);
            }

            if(!okioExists){
                Logger2.debug(GAME_GROUP_Login_TAG, "fill okioDexFile");
                loadDexFile(okioDex);
            }

            // Resolving okhttp's version class here shows that the injected classes are reachable.
            // A failure at this point is caught, shown in a toast and reported as 103118.
            String okhttpVersion = (String) Reflect.on("okhttp3.internal.Version").call("userAgent").get();
            Logger2.debug(GAME_GROUP_Login_TAG, "okHttpVersion= " + okhttpVersion);
            Toast.makeText(YsdkCore.getInstance().getCurrentActivity(), "finish load!okhttpVersion= " + okhttpVersion, Toast.LENGTH_LONG).show();
        }  catch(Exception e){
            Toast.makeText(YsdkCore.getInstance().getCurrentActivity(), "finish fail!" + e.getMessage(), Toast.LENGTH_LONG).show();
            Logger2.debug(GAME_GROUP_Login_TAG, "prepareOkhttpIfNeed exception= " + e.getMessage());
            return GAME_GROUP_RET_LOAD_EXCEPTION;
        }
        return GAME_GROUP_RET_NORMAL;
    }

    private final static String GAME_GROUP_Login_TAG 			= "YSDK_CG_LOGIN";

    private final static int    GAME_GROUP_RET_NORMAL               = 0;
    private final static int    GAME_GROUP_RET_ALREADY_EXISTS       = 103115;
    private final static int    GAME_GROUP_RET_OHHTTP_NOTEXISTS     = 103116;
    private final static int    GAME_GROUP_RET_OHIO_NOTEXISTS       = 103117;
    private final static int    GAME_GROUP_RET_LOAD_EXCEPTION       = 103118;

}
