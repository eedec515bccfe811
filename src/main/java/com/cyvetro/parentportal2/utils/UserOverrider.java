/*
 * Reads optional key=value settings from user.properties in a given directory so LogUtils.init can
 * override its defaults. Each getter returns the raw string, or null when the file is missing,
 * failed to load, or lacks the key.
 */
package com.cyvetro.parentportal2.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

class UserOverrider {
    Properties props = new Properties();
    boolean present = false;

    public UserOverrider(String path) {
        File file = new File(path,"user.properties");
        // present records only that the file exists, not that it loaded.
        present = file.exists();
        if(present) {
            try (FileInputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                // Goes through LogUtils.e, so it obeys whatever logging switches are in effect at
                // that moment.
                LogUtils.e("Error loading user.properties: " + e.toString());
            }
        }
    }

    public String getLogEnabled() {
        return props.getProperty("logEnabled");
    }

    public String getLogToFileEnabled() {
        return props.getProperty("logToFileEnabled");
    }

    public String getLogFilterVerboseEnabled() {
        return props.getProperty("logFilterVerboseEnabled");
    }

    public String getLogFilterDebugEnabled() {
        return props.getProperty("logFilterDebugEnabled");
    }

    public String getLogFilterInfoEnabled() {
        return props.getProperty("logFilterInfoEnabled");
    }

    public String getLogFilterWarningEnabled() {
        return props.getProperty("logFilterWarningEnabled");
    }

    public String getLogFilterErrorEnabled() {
        return props.getProperty("logFilterErrorEnabled");
    }
}
