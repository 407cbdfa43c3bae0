/*
 * Routes engine log output to Android Log under the fixed tags evdavex, app3c and acw, or a
 * caller-supplied tag. It also converts between WebView console message levels and Android log
 * priorities. A static debug flag can be toggled, and each change is announced as an acw warning.
 * One helper also forwards acw debug messages to WebShare.
 */
package com.evdavex.log;

import android.util.Log;
import android.webkit.ConsoleMessage;

import com.evdavex.sdk.WebShare;

/**
 * Logging helpers of the engine.
 */
public class DeepLog {


    /**
     * Public and mutable; setDebugMode changes it and logs the change, while direct assignment
     * does not.
     */
    public static boolean isDebug = false;

    public static void setDebugMode(boolean debug) {
        isDebug = debug;
        warnAcw(debug?"## DeepEngine into Debug Mode.":"## DeepEngine outOff Debug Mode.");
    }


    /**
     * TIP and DEBUG both map to Log.DEBUG, and LOG or any other level falls through to Log.INFO.
     */
    public static int levelToPriority(ConsoleMessage.MessageLevel messageLevel) {
        int p;
        switch (messageLevel) {
            case TIP:
            case DEBUG:
                p = Log.DEBUG;
                break;
            case WARNING:
                p = Log.WARN;
                break;
            case ERROR:
                p = Log.ERROR;
                break;
            default:
                p = Log.INFO;
        }
        return p;
    }

    /**
     * Not an exact inverse of levelToPriority: Log.INFO, VERBOSE, ASSERT and any unknown priority
     * all become LOG, and TIP is never returned. For example DEBUG goes to Log.DEBUG and back to
     * DEBUG, but TIP comes back as DEBUG.
     */
    public static ConsoleMessage.MessageLevel priorityToLevel(int priority) {
        switch (priority) {
            case Log.DEBUG:
                return ConsoleMessage.MessageLevel.DEBUG;
            case Log.INFO:
                return ConsoleMessage.MessageLevel.LOG;
            case Log.WARN:
                return ConsoleMessage.MessageLevel.WARNING;
            case Log.ERROR:
                return ConsoleMessage.MessageLevel.ERROR;
            default:
                return ConsoleMessage.MessageLevel.LOG;

        }
    }

    public static void printWithPriority(int priority, String message) {
        // Log.println takes any priority, unlike the fixed-level helpers below.
        Log.println(priority, "evdavex", message);
    }

    public static void printMessage(String message) {
        Log.i("evdavex", message);
    }

    /**
     * Whatever the caller intends, the message is always written at error priority.
     */
    public static void printTagged(String tag, String message) {
        Log.e(tag, message);
    }

    public static void printTaggedThrowable(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void printThrowable(String message, Throwable e) {
        Log.e("evdavex", message, e);
    }

    /**
     * Priorities other than debug, warn and error, such as VERBOSE or ASSERT, are written at info
     * level.
     */
    public static void logWithPriority(int priority, String message) {
        switch (priority){
            case Log.DEBUG:
                Log.d("app3c", message);
                break;
            case Log.WARN:
                Log.w("app3c", message);
                break;
            case Log.ERROR:
                Log.e("app3c", message);
                break;
            case Log.INFO:
            default:
                Log.i("app3c", message);
                break;
        }

    }

    /**
     * Goes through printTagged, so this logs as an error.
     */
    public static void logError(String message) {
        printTagged("evdavex", message);
    }

    public static void printTaggedSecondary(String tag, String message) {
        // Writes at warn priority; logWarn routes through it with the evdavex tag.
        Log.w(tag, message);
    }

    public static void printThrowableSecondary(String message, Throwable e) {
        Log.w("evdavex", message, e);
    }

    public static void logWarn(String message) {
        printTaggedSecondary("evdavex", message);
    }

    public static void printTaggedTertiary(String tag, String message) {
        // Writes at debug priority; logDebug routes through it with the evdavex tag.
        Log.d(tag, message);
    }

    public static void logDebug(String message) {
        printTaggedTertiary("evdavex", message);
    }

    public static void logTagged(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warnAcw(String m) {
        Log.w("acw", m);
    }

    public static void deliverAcwLog(String message) {

        // The message is first logged locally under the acw tag, then the same text is handed to
        // WebShare at debug priority.
        logTagged("acw", message);
        WebShare.deliverLog(Log.DEBUG, message);

    }

    public static void errorAcw(String m) {
        Log.e("acw", m);
    }

    public static void logAcwWarning(String m) {
        Log.w("acw", m);
    }

}
