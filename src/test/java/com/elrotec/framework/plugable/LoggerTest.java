/*
 * Checks the static Logger's switches against the log Robolectric captures, counting entries under
 * one tag. That state is static and outlives each test. setUp therefore clears the captured log so
 * counts start at zero. tearDown unlocks with the password the tests use before restoring the
 * defaults, because a locked Logger ignores those resets.
 */
package com.elrotec.framework.plugable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.FileNotFoundException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static final String TAG = "LoggerTest";

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        Logger.unlockSetting("secret");
        Logger.hideSensitiveExceptionInfo(false);
        Logger.enable(true);
    }

    private int logged() {
        return ShadowLog.getLogsForTag(TAG).size();
    }

    @Test
    public void lockedSettingsIgnoreChangesUntilUnlockedWithThePassword() {
        Logger.lockSetting("secret");
        // A second lock does not replace the first password. Unlocking with "other" and then with
        // null leaves the setting locked, so the next enable(false) is still ignored and the count
        // goes from 1 to 2.
        Logger.lockSetting("other");
        Logger.enable(false);
        Logger.i(TAG, "still on");
        assertEquals(1, logged());

        Logger.unlockSetting("other");
        Logger.unlockSetting(null);
        Logger.enable(false);
        Logger.i(TAG, "still on");
        assertEquals(2, logged());

        Logger.unlockSetting("secret");
        Logger.enable(false);
        Logger.i(TAG, "off");
        assertEquals(2, logged());
    }

    @Test
    public void writeConsoleCanOnlyTurnTheDefaultLogOff() {
        Logger.setWriteConsole(false);
        // Turning console writing back on does not undo the false; only enable(true) below brings
        // logging back.
        Logger.setWriteConsole(true);
        Logger.w(TAG, "off");
        assertEquals(0, logged());

        Logger.enable(true);
        Logger.w(TAG, "on");
        assertEquals(1, logged());
    }

    @Test
    public void hiddenExceptionInfoLogsOnlyItsKind() {
        FileNotFoundException missing = new FileNotFoundException("/data/secret.apk");
        Logger.e(TAG, "shown", missing);
        assertSame(missing, ShadowLog.getLogsForTag(TAG).get(0).throwable);

        // With hiding on, each exception shrinks to a bracketed kind appended to the message. For
        // example, "load" with a FileNotFoundException becomes "load [invalid file]", and the
        // throwable is no longer handed to the log.
        Logger.hideSensitiveExceptionInfo(true);
        Logger.e(TAG, "load", missing);
        Logger.w(TAG, "jar", new JarException("x"));
        Logger.d(TAG, "res", new MissingResourceException("x", "C", "k"));
        assertEquals("load [invalid file]", ShadowLog.getLogsForTag(TAG).get(1).msg);
        assertNull(ShadowLog.getLogsForTag(TAG).get(1).throwable);
        assertEquals("jar [invalid jar]", ShadowLog.getLogsForTag(TAG).get(2).msg);
        assertEquals("res [invalid resource]", ShadowLog.getLogsForTag(TAG).get(3).msg);
    }
}
