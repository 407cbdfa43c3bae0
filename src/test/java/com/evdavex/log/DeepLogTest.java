/*
 * Checks DeepLog's tags, priorities and level mapping by reading the lines that Robolectric's
 * ShadowLog captured. It also checks that an acw line reaches a WebView attached through WebShare.
 * The log is cleared before every test and the page detached after it, because both are static and
 * would otherwise carry over between tests.
 */
package com.evdavex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.webkit.ConsoleMessage.MessageLevel;
import android.webkit.WebView;

import com.evdavex.sdk.WebShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLogTest {

    @Before
    public void clearLogs() {
        ShadowLog.clear();
    }

    @After
    public void detachPage() {
        WebShare.setWebView(null);
    }

    /** Asserts the last logged line and returns its throwable. */
    private static Throwable assertLastLog(int type, String tag, String message) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        ShadowLog.LogItem item = logs.get(logs.size() - 1);
        assertEquals(type, item.type);
        assertEquals(tag, item.tag);
        assertEquals(message, item.msg);
        return item.throwable;
    }

    @Test
    public void debugModeSwitchesAndIsAnnouncedUnderAcw() {
        DeepLog.setDebugMode(true);
        assertTrue(DeepLog.isDebug);
        assertLastLog(Log.WARN, "acw", "## DeepEngine into Debug Mode.");
        DeepLog.setDebugMode(false);
        assertFalse(DeepLog.isDebug);
        assertLastLog(Log.WARN, "acw", "## DeepEngine outOff Debug Mode.");
    }

    @Test
    public void levelsAndPrioritiesMapBothWaysWithFallBacks() {
        // TIP has no priority of its own and folds into DEBUG, and LOG maps to INFO; coming back,
        // INFO gives LOG and an unmatched priority such as VERBOSE falls back to LOG, so the round
        // trip loses TIP and VERBOSE.
        assertEquals(Log.DEBUG, DeepLog.levelToPriority(MessageLevel.TIP));
        assertEquals(Log.DEBUG, DeepLog.levelToPriority(MessageLevel.DEBUG));
        assertEquals(Log.WARN, DeepLog.levelToPriority(MessageLevel.WARNING));
        assertEquals(Log.ERROR, DeepLog.levelToPriority(MessageLevel.ERROR));
        assertEquals(Log.INFO, DeepLog.levelToPriority(MessageLevel.LOG));

        assertEquals(MessageLevel.DEBUG, DeepLog.priorityToLevel(Log.DEBUG));
        assertEquals(MessageLevel.LOG, DeepLog.priorityToLevel(Log.INFO));
        assertEquals(MessageLevel.WARNING, DeepLog.priorityToLevel(Log.WARN));
        assertEquals(MessageLevel.ERROR, DeepLog.priorityToLevel(Log.ERROR));
        assertEquals(MessageLevel.LOG, DeepLog.priorityToLevel(Log.VERBOSE));
    }

    @Test
    public void logWithPriorityKeepsTheLevelUnderApp3c() {
        int[] priorities = {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        for (int priority : priorities) {
            DeepLog.logWithPriority(priority, "p" + priority);
            assertLastLog(priority, "app3c", "p" + priority);
        }
        DeepLog.logWithPriority(Log.VERBOSE, "verbose");
        // VERBOSE comes out as INFO, matching the fallback in priorityToLevel, whereas
        // printWithPriority further down keeps VERBOSE as given.
        assertLastLog(Log.INFO, "app3c", "verbose");
    }

    @Test
    public void taggedHelpersLogUnderTheirTagAndLevel() {
        DeepLog.logError("e");
        assertLastLog(Log.ERROR, "evdavex", "e");
        DeepLog.logWarn("w");
        assertLastLog(Log.WARN, "evdavex", "w");
        DeepLog.logDebug("d");
        assertLastLog(Log.DEBUG, "evdavex", "d");
        DeepLog.logTagged("tag", "t");
        assertLastLog(Log.DEBUG, "tag", "t");
        DeepLog.warnAcw("wa");
        assertLastLog(Log.WARN, "acw", "wa");
        DeepLog.errorAcw("ea");
        assertLastLog(Log.ERROR, "acw", "ea");
        DeepLog.logAcwWarning("la");
        assertLastLog(Log.WARN, "acw", "la");
        DeepLog.printMessage("m");
        assertLastLog(Log.INFO, "evdavex", "m");
        DeepLog.printWithPriority(Log.VERBOSE, "v");
        assertLastLog(Log.VERBOSE, "evdavex", "v");

        Throwable failure = new IllegalStateException();
        DeepLog.printTaggedThrowable("tag", "tt", failure);
        // assertSame checks that the very throwable object is attached, not just one of the same
        // type.
        assertSame(failure, assertLastLog(Log.ERROR, "tag", "tt"));
        DeepLog.printThrowable("te", failure);
        assertSame(failure, assertLastLog(Log.ERROR, "evdavex", "te"));
        DeepLog.printThrowableSecondary("tw", failure);
        // The Secondary variant logs at WARN instead of ERROR.
        assertSame(failure, assertLastLog(Log.WARN, "evdavex", "tw"));
    }

    @Test
    public void acwLogIsLoggedAndWrittenToTheAttachedPageConsole() {
        DeepLog.deliverAcwLog("no page");
        // With no page attached, the line is only logged, at DEBUG under acw.
        assertLastLog(Log.DEBUG, "acw", "no page");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(activity);
        activity.setContentView(page);
        WebShare.setWebView(page);
        DeepLog.deliverAcwLog("say \"hi\"");
        assertLastLog(Log.DEBUG, "acw", "say \"hi\"");
        // The script is only posted, so nothing is evaluated until the main looper is idled.
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idle();
        // DEBUG maps to console.debug, and the inner quotes arrive escaped, so they stay inside
        // the string argument.
        assertEquals("console.debug(\"say \\\"hi\\\"\");", shadowOf(page).getLastEvaluatedJavascript());
    }
}
