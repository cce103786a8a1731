/*
 * Exercises the framework's file, hashing, storage, version, thread and string helpers under
 * Robolectric, writing every file into the application's cache directory. Tests read files back as
 * UTF-8 text, so checks compare content. The asynchronous move and the background run are awaited
 * with latches that count down only on success. A false result, or a task that ran on the main
 * thread, therefore shows up as a five-second timeout.
 */
package com.elrotec.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elrotec.framework.versionsafe.VersionSafeTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the text as UTF-8, replacing any earlier file of that name, and returns the file.
     */
    private File file(String name, String text) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void filesAreMovedAndCopied() throws Exception {
        File from = file("from.apk", "plugin");
        // a rename into a missing folder fails, and the copy that follows makes it
        File to = new File(app.getCacheDir(), "pending/to.apk");
        assertTrue(FileUtil.safeSyncMove(from, to));
        assertFalse(from.exists());
        assertEquals("plugin", read(to));

        final CountDownLatch moved = new CountDownLatch(1);
        File back = new File(app.getCacheDir(), "back.apk");
        FileUtil.safeAsyncMove(to, back, result -> {
            if (result) {
                moved.countDown();
            }
        });
        assertTrue(moved.await(5, TimeUnit.SECONDS));
        assertEquals("plugin", read(back));

        File copy = new File(app.getCacheDir(), "deep/dir/copy.apk");
        // The copy creates the missing deep/dir parents. Copying the empty file over it then reads
        // back as "", which shows the target is overwritten, not appended to; a null or missing
        // source gives false rather than an exception.
        assertTrue(FileUtil.copyFile(back, copy));
        assertEquals("plugin", read(copy));
        assertTrue(FileUtil.copyFile(file("empty", ""), copy));
        assertEquals("", read(copy));
        assertFalse(FileUtil.copyFile(null, copy));
        assertFalse(FileUtil.copyFile(new File(app.getCacheDir(), "missing"), copy));
    }

    @Test
    public void sha256AndHex() throws Exception {
        // The expected digests are the standard SHA-256 values for "abc" and for empty input; a
        // path that cannot be read gives null.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                FileUtil.getFileSha256(file("abc", "abc").getAbsolutePath()));
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855",
                FileUtil.getFileSha256(new ByteArrayInputStream(new byte[0])));
        assertNull(FileUtil.getFileSha256(new File(app.getCacheDir(), "missing").getAbsolutePath()));
        // Each byte becomes two lowercase hex digits with a leading zero kept, read as unsigned: 0
        // gives 00, 0x0A gives 0a, and (byte) 0xFF, which is -1, gives ff.
        assertEquals("000aff", FileUtil.bytes2Hex(new byte[] {0, 0x0A, (byte) 0xFF}));
    }

    @Test
    public void deletionFollowsPrefixesAndRules() throws Exception {
        File dir = new File(app.getCacheDir(), "plugins");
        new File(dir, "odin_plugin_a_1x0x0/lib").mkdirs();
        for (String name : Arrays.asList("odin_plugin_a_1x0x0.apk", "odin_plugin_a_b_1x0x0.apk", "other.txt")) {
            new File(dir, name).createNewFile();
        }

        FileUtil.deleteFilesWithRule(dir, name -> name.endsWith(".txt"));
        // The prefix matches both the odin_plugin_a_1x0x0.apk file and the odin_plugin_a_1x0x0
        // directory, which goes along with its lib subfolder. It does not match
        // odin_plugin_a_b_1x0x0.apk, whose text after odin_plugin_a_ differs.
        FileUtil.deleteFilesWithPrefix(dir, "odin_plugin_a_1x0x0");

        // TreeSet sorts the remaining names so the expected string does not depend on the order
        // File.list returns them in.
        assertEquals("[odin_plugin_a_b_1x0x0.apk]", new TreeSet<>(Arrays.asList(dir.list())).toString());
        FileUtil.recursiveDelete(dir);
        assertFalse(dir.exists());
    }

    @Test
    public void storeKeepsValuesOnceInitialized() {
        // Before init gets a context, getStore gives null. After it, a missing key reads as an
        // empty string, and each store name keeps its own values.
        PersistenceUtil.init(null);
        assertNull(PersistenceUtil.getStore("odin"));

        PersistenceUtil.init(app);
        PersistenceUtil.getStore("odin").save("last", "0.9.10");
        assertEquals("0.9.10", PersistenceUtil.getStore("odin").get("last"));
        assertEquals("", PersistenceUtil.getStore("odin").get("missing"));
        assertEquals("", PersistenceUtil.getStore("other").get("last"));
    }

    @Test
    public void versionsUpToTheFrameworksAreAvailable() {
        // The cases put the upper limit at 0.9.10 and compare the parts as numbers. So 0.9.9
        // passes and 0.10.0 fails, the reverse of a text comparison, while two parts or a
        // non-numeric part is rejected.
        assertTrue(VersionSafeTool.checkAvailability("0.9.10"));
        assertTrue(VersionSafeTool.checkAvailability("0.9.9"));
        assertTrue(VersionSafeTool.checkAvailability("0.4.0"));
        assertFalse(VersionSafeTool.checkAvailability("0.9.11"));
        assertFalse(VersionSafeTool.checkAvailability("0.10.0"));
        assertFalse(VersionSafeTool.checkAvailability("1.0.0"));
        assertFalse(VersionSafeTool.checkAvailability("0.9"));
        assertFalse(VersionSafeTool.checkAvailability("0.9.x"));
    }

    @Test
    public void threadsAndStrings() throws Exception {
        final List<String> ran = new ArrayList<>();
        ThreadUtil.prepareForRun();
        assertTrue(ThreadUtil.isMainThread());
        ThreadUtil.runOnThread(() -> ran.add("current"), ThreadUtil.ThreadType.CurrentThread);
        // The UI-thread task waits in the main looper until it is idled, whereas the
        // current-thread task has already run inside its call.
        ThreadUtil.runOnThread(() -> ran.add("ui"), ThreadUtil.ThreadType.UiThread);
        assertEquals("[current]", ran.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[current, ui]", ran.toString());

        final CountDownLatch background = new CountDownLatch(1);
        ThreadUtil.runOnThread(() -> {
            if (!ThreadUtil.isMainThread()) {
                background.countDown();
            }
        }, ThreadUtil.ThreadType.BackgroundThread);
        assertTrue(background.await(5, TimeUnit.SECONDS));

        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        // isEmpty does not trim, so a single space counts as non-empty; isNumber accepts digits
        // with a leading zero.
        assertFalse(StringUtil.isEmpty(" "));
        assertTrue(StringUtil.isNumber("0910"));
        assertFalse(StringUtil.isNumber("9x1"));
    }
}
