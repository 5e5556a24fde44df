package com.tencent.ysdk.shell;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Reads properties straight from build.prop under the system root directory.
 */
public class BuildProp {
 
    private final Properties props;
 
    private BuildProp() {
        props = new Properties();
        FileInputStream fis = null;
        try {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            fis = new FileInputStream(file);
            // Any read failure is ignored, which leaves the properties empty; every lookup then
            // returns its default.
            props.load(fis);
        } catch (final Exception e) {
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (final Exception e) {
                }
            }
        }
    }
 
    /**
     * Creates a BuildProp loaded from the system build.prop.
     */
    public static BuildProp getInstance() {
        // Each call re-reads the file; no instance is cached.
        return new BuildProp();
    }
 
    /**
     * Gets the named property, or the default value if it is not set.
     */
    public String getProperty(String propertyName, String defaultValue) {
        return props.getProperty(propertyName, defaultValue);
    }
}
