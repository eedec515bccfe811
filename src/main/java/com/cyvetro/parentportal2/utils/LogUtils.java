/*
 * Static logging facade over android.util.Log. Each level method checks a shared bitmask filter
 * and a global switch, then prefixes the message with "J | ", the milliseconds since startTime and
 * " | ", and writes it under one tag. When file logging is on, the same line is also appended to a
 * shared buffered file. init resets the clock, applies overrides from a user.properties file in
 * the logs directory and, if file logging ends up enabled, opens a timestamped file that tofile
 * then writes to. All state is static, so every setting applies to the whole process.
 */
package com.cyvetro.parentportal2.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogUtils {

    private static final String TAG = "TKD";
    /**
     * Base for the elapsed-time prefix. It is set at class load and reset by init, and it uses the
     * monotonic clock, so changes to the device clock don't shift it.
     */
    private static long startTime = SystemClock.elapsedRealtime();

    /**
     * Level bits are distinct powers of two so they can be OR-ed into logFilter; None has no bit
     * set.
     */
    public static final int None =      0x0000;
    public static final int Debug =     0x0001;
    public static final int Info =      0x0002;
    public static final int Warning =   0x0004;
    public static final int Error =     0x0008;
    public static final int Verbose =   0x0010;


    /**
     * Defaults to all five bits, 0x1F. For example, disableLogFilterDebug leaves 0x1E, after which
     * d is dropped while e still passes because 0x1E & 0x08 is 0x08.
     */
    public static int logFilter = (Error | Warning | Info | Debug | Verbose);
    public static boolean logEnabled = true;

    public static boolean traceEnabled = false;
    public static boolean traceToFileEnabled = false;
    public static boolean logToFileEnabled = false;

    public static  void enableLogFilterVerbose()
    {
        logFilter |= Verbose;
    }

    public static void disableLogFilterVerbose()
    {
        logFilter &= ~Verbose ;
    }

    public static void enableLogFilterDebug()
    {
        logFilter |= Debug;
    }

    public static void disableLogFilterDebug()
    {
        logFilter &= ~Debug ;
    }

    public static void enableLogFilterInfo()
    {
        logFilter |= Info;
    }

    public static void disableLogFilterInfo()
    {
        logFilter &= ~Info ;
    }

    public static void enableLogFilterWarning()
    {
        logFilter |= Warning;
    }

    public static void disableLogFilterWarning()
    {
        logFilter &= ~Warning ;
    }

    public static void enableLogFilterError()
    {
        logFilter |= Error;
    }

    public static void disableLogFilterError()
    {
        logFilter &= ~Error ;
    }

    /**
     * Also turns on trace, so after enableLog trace output appears even though traceEnabled
     * defaults to false.
     */
    public static void enableLog()
    {
        logEnabled = true;
        traceEnabled = true;
    }

    public static void disableLog()
    {
        logEnabled= traceEnabled = false;
    }

    /**
     * Only sets the flags; lines reach a file only once init has opened bout.
     */
    public static void enableLogToFile()
    {
        logToFileEnabled= true;
        traceToFileEnabled= true;
    }

    public static void disableLogToFile()
    {
        logToFileEnabled = traceToFileEnabled = false;
    }

    private static final String LOG_FILE = "TKD_LOG";

    static String getLogPath(Context context) {
        return Utils.getAbsolutePath(context)+"/logs";
    }

    /**
     * Builds the path <app path>/logs/TKD_LOG_<yyyy_MM_dd__HH_mm_ss>.txt, creating the directory
     * first. File.mkdirs also returns false when the directory already exists, so the
     * "Unsuccessfully" message is logged on every run after the first as well as on a real
     * failure.
     */
    static String getLogFileJava(Context context)
    {
        File dir = new File(getLogPath(context));
        if(dir.mkdirs()) {
            e("Create GR folder Successfully");
        } else {
            e("Create GR folder Unsuccessfully");
        }

        return getLogPath(context) + "/" + LOG_FILE + "_" + getDateTime() + ".txt";
    }

    public static void e(String msg) {
        // Both the level bit and logEnabled must be set; w, i, v and d follow the same pattern
        // with their own bit and Log call.
        if((logFilter & Error) != 0 && logEnabled)
        {
            msg = "J | " + (SystemClock.elapsedRealtime() - startTime) + " | " + msg;
            Log.e(TAG, msg);
            if(logToFileEnabled)
            {
                tofile(msg);
            }
        }
    }

    public static void w(String msg) {
        if((logFilter & Warning) != 0 && logEnabled)
        {
            msg = "J | " + (SystemClock.elapsedRealtime() - startTime) + " | " + msg;
            Log.w(TAG, msg);
            if(logToFileEnabled)
            {
                tofile(msg);
            }
        }
    }

    public static void i(String msg) {
        if((logFilter & Info) != 0 && logEnabled)
        {
            msg = "J | " + (SystemClock.elapsedRealtime() - startTime) + " | " + msg;
            Log.i(TAG, msg);
            if(logToFileEnabled)
            {
                tofile(msg);
            }
        }
    }

    public static void v(String msg) {
        if((logFilter & Verbose) != 0 && logEnabled)
        {
            msg = "J | " + (SystemClock.elapsedRealtime() - startTime) + " | " + msg;
            Log.v(TAG, msg);
            if(logToFileEnabled)
            {
                tofile(msg);
            }
        }
    }

    public static void d(String msg) {
        if((logFilter & Debug) != 0 && logEnabled)
        {
            msg = "J | " + (SystemClock.elapsedRealtime() - startTime) + " | " + msg;
            Log.d(TAG, msg);
            if(logToFileEnabled)
            {
                tofile(msg);
            }
        }
    }

    /**
     * enter and exit log at Verbose level, so they disappear when the Verbose bit is cleared.
     */
    static void enter(String msg) {
        v("ENTER - " + msg);
    }

    static void exit(String msg) {
        v("EXIT - " + msg);
    }

    /**
     * Gated by traceEnabled only, not by logFilter or logEnabled. It always writes at Info level
     * and mirrors to the file under logToFileEnabled.
     */
    static void trace(String msg){
        if(traceEnabled) {
            Log.i(LogUtils.TAG, "J | " + (SystemClock.elapsedRealtime() - startTime) + " | "+ msg);
            if (logToFileEnabled) {
                tofile("J | " + (SystemClock.elapsedRealtime() - startTime) + " | "+ msg);
            }
        }
    }

    /**
     * Call once with a Context before relying on file output. Each override is applied only when
     * its value is exactly "true" or "false"; a missing key or any other text keeps the current
     * setting.
     */
    public static void init(Context context)
    {
        startTime = SystemClock.elapsedRealtime();
        UserOverrider overrider = new UserOverrider(getLogPath(context));

        if(overrider.getLogToFileEnabled() != null) {
            if ((overrider.getLogToFileEnabled()).equals("true")) {
                enableLogToFile();
            } else if ((overrider.getLogToFileEnabled()).equals("false")) {
                disableLogToFile();
            }
        }

        // Runs after the file override, and enableLog or disableLog also change traceEnabled.
        if(overrider.getLogEnabled() != null) {
            if (overrider.getLogEnabled().equals("true")) {
                enableLog();
            } else if (overrider.getLogEnabled().equals("false")) {
                disableLog();
            }
        }

        if(overrider.getLogFilterDebugEnabled() != null) {
            if (overrider.getLogFilterDebugEnabled().equals("true")) {
                enableLogFilterDebug();
            } else if (overrider.getLogFilterDebugEnabled().equals("false")) {
                disableLogFilterDebug();
            }
        }

        if(overrider.getLogFilterInfoEnabled() != null) {
            if (overrider.getLogFilterInfoEnabled().equals("true")) {
                enableLogFilterInfo();
            } else if (overrider.getLogFilterInfoEnabled().equals("false")) {
                disableLogFilterInfo();
            }
        }

        if(overrider.getLogFilterWarningEnabled() != null) {
            if (overrider.getLogFilterWarningEnabled().equals("true")) {
                enableLogFilterWarning();
            } else if (overrider.getLogFilterWarningEnabled().equals("false")) {
                disableLogFilterWarning();
            }
        }

        if(overrider.getLogFilterErrorEnabled() != null) {
            if (overrider.getLogFilterErrorEnabled().equals("true")) {
                enableLogFilterError();
            } else if (overrider.getLogFilterErrorEnabled().equals("false")) {
                disableLogFilterError();
            }
        }

        if(overrider.getLogFilterVerboseEnabled() != null) {
            if (overrider.getLogFilterVerboseEnabled().equals("true")) {
                enableLogFilterVerbose();
            } else if (overrider.getLogFilterVerboseEnabled().equals("false")) {
                disableLogFilterVerbose();
            }
        }

        // This line is emitted before bout is opened, so it reaches logcat but not the file. If
        // opening the file fails, bout stays null and every later tofile call does nothing.
        if(logToFileEnabled) {
            e("Log to file enabled");

            try {
                FileWriter fileWriter = new FileWriter(getLogFileJava(context));
                bout = new BufferedWriter(fileWriter);
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
                Log.d(TAG, ioe.getMessage());
            }
        }
    }

    /**
     * A new formatter per call, in device local time; the pattern uses only digits and underscores
     * so the result can sit inside a file name.
     */
    private static String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy_MM_dd__HH_mm_ss");
        Date date = new Date();
        return dateFormat.format(date);
    }


    /**
     * Shared writer opened by init; null until then and after an open failure.
     */
    static BufferedWriter bout =null;
    static void tofile(String str)
    {
        // Each line gets a CRLF and is flushed at once, so the file is complete up to the last
        // call even if the process dies; write errors go only to logcat.
        if(bout != null) {
            try {
                bout.write(str+"\r\n");
                bout.flush();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, e.getMessage());
            }
        }
    }

}
