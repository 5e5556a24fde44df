// Stand-in for the Hades library (a downloaded, decrypted library the SDK loads at run time):
// it checks the decrypted file and keeps it as the loaded one; no native code is loaded.
package com.tencent.ysdk.hadeslib;

import android.content.Context;

import java.io.File;

public class HadesManager {
    private static final HadesManager instance = new HadesManager();

    private Context context;
    private String loadedPath;

    public static HadesManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Takes the file as loaded when it exists and can be read; returns whether it was.
     */
    public boolean load(String path, String key) {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return false;
        }
        loadedPath = path;
        return true;
    }
}
