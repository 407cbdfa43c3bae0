/*
 * Mirrors native log lines into a web page's console: setWebView keeps one page in a static field,
 * and deliverLog maps the priority to a console method and posts the call to the page's thread.
 */
package com.evdavex.sdk;

import android.webkit.WebView;

import com.evdavex.log.DeepLog;

import org.json.JSONObject;

/**
 * Hands the engine's native log lines to the console of the web page it shares.
 */
public class WebShare {

    private static WebView webView;

    public static void setWebView(WebView view) {
        webView = view;
    }

    /**
     * Writes the message into the shared page's console at the level that the priority maps to.
     * With no page attached, it does nothing.
     */
    public static void deliverLog(int priority, String message) {
        // The field is read once into a local, so a concurrent setWebView(null) can't empty it
        // between the check and the posted run.
        final WebView view = webView;
        if (view == null) {
            return;
        }
        String method;
        switch (DeepLog.priorityToLevel(priority)) {
            case DEBUG:
                method = "debug";
                break;
            case WARNING:
                method = "warn";
                break;
            case ERROR:
                method = "error";
                break;
            default:
                method = "log";
        }
        // quote wraps the message as a JSON string literal, so quotes or line breaks inside it
        // stay within the single argument.
        final String script = "console." + method + "(" + JSONObject.quote(message) + ");";
        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, null);
            }
        });
    }
}
