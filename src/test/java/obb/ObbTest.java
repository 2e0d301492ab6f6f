/*
 * Tests the expansion-file (OBB) download path in Robolectric, driving it through demo.Host the
 * way the game script would: a "download" message goes in, and the test checks which messages came
 * back to the script and what was logged. Before each test, the cached static state is reset, the
 * app is started again and the OBB folder is emptied. The tests then create sparse files of exact
 * sizes in that folder to stand for complete, short or outdated expansion files.
 */
package obb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;

import demo.Host;

@RunWith(RobolectricTestRunner.class)
public class ObbTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void start() throws Exception {
        // A new install in a new process: Robolectric keeps the first test's OBB folder, ObbFiles
        // caches its paths and ObbDownloader its single instance once per process.
        ReflectionHelpers.setStaticField(ObbDownloader.class, "downloader", null);
        for (String field : new String[]{"_obbRootPath", "_obbMainPath", "_obbPatchPath"}) {
            ReflectionHelpers.setStaticField(ObbFiles.class, field, "");
        }
        activity = Host.start();
        // listFiles gives null when the folder is missing or unreadable, hence the empty-array
        // fallback; emptying the folder keeps files from an earlier test from changing the result.
        File[] left = activity.getObbDir().listFiles();
        for (File file : left == null ? new File[0] : left) {
            file.delete();
        }
    }

    /**
     * Creates or resizes the named file to exactly size bytes without writing any data; calling it
     * again on the same name resizes that file, as the third check below does.
     */
    private File obb(String name, long size) throws Exception {
        File file = new File(activity.getObbDir(), name);
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
            sparse.setLength(size);
        }
        return file;
    }

    @Test
    public void checkDownloadRemovesOlderFilesAndChecksTheCurrentOne() throws Exception {
        // Versions 12 and 1 differ from the current version 13 (see obbPaths), so checkDownload
        // deletes both; with no current file left, the result is 1.
        File older = obb("main.12.demo.app.obb", 10);
        File oldest = obb("main.1.demo.app.obb", 10);
        Host.sendDownload("{\"msgType\":\"checkDownload\"}");
        assertFalse(older.exists() || oldest.exists());
        assertEquals(1, Host.lastToScript("checkDownload").getInt("result"));

        // One byte short of ObbProxy.fileSize: the current file is kept but still counts as
        // incomplete, so the result stays 1 until the file reaches the exact size.
        File current = obb("main.13.demo.app.obb", ObbProxy.fileSize - 1);
        Host.sendDownload("{\"msgType\":\"checkDownload\"}");
        assertTrue(current.exists());
        assertEquals(1, Host.lastToScript("checkDownload").getInt("result"));

        obb("main.13.demo.app.obb", ObbProxy.fileSize);
        Host.sendDownload("{\"msgType\":\"checkDownload\"}");
        assertEquals(0, Host.lastToScript("checkDownload").getInt("result"));
    }

    @Test
    public void startDownloadStartsTheServiceWhichTheLicenceServerRefuses() throws Exception {
        Host.sendDownload("{\"msgType\":\"startDownload\"}");
        // lastToScript gives null when no message of that type reached the script, as the
        // assertNull in the next test relies on.
        assertTrue(Host.lastToScript("downloaderStart") != null);
        assertEquals("[licence refused for demo.app]", Host.logged("DownloaderService").toString());
        List<String> client = Host.logged("ObbDownloader");
        // State 15 is paired with the downloader library's failed-unlicensed text, the state the
        // client hears after the refusal.
        assertTrue(client.contains("onDownloadStateChanged 15 " + activity.getString(
                com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed)));
        assertTrue(Host.lastToScript("downloaderFail") != null);
        // Exactly two messages were logged to the script in this run.
        assertEquals(2, Host.logged("ConchJNI").size());
    }

    @Test
    public void startDownloadCompletesAtOnceWhereAFinishedDownloadIsRecorded() throws Exception {
        String name = "main.13.demo.app.obb";
        // A "name:size" record of a finished download, with a file of that size present, lets the
        // marshaller skip the service, so only downloaderCompleted is sent.
        app.getSharedPreferences("expansion_downloads", Context.MODE_PRIVATE).edit()
                .putStringSet("files", Collections.singleton(name + ":" + ObbProxy.fileSize)).commit();
        obb(name, ObbProxy.fileSize);
        Host.sendDownload("{\"msgType\":\"startDownload\"}");
        assertTrue(Host.lastToScript("downloaderCompleted") != null);
        assertNull(Host.lastToScript("downloaderStart"));

        // Without the file the record no longer holds, so the service is started and
        // downloaderStart is sent.
        new File(activity.getObbDir(), name).delete();
        Host.sendDownload("{\"msgType\":\"startDownload\"}");
        assertTrue(Host.lastToScript("downloaderStart") != null);
    }

    @Test
    public void alarmReceiverStartsTheServiceAgain() {
        new ObbAlarmReceiver().onReceive(app, new Intent(app, ObbAlarmReceiver.class));
        // Robolectric records started services instead of running them; this takes the earliest
        // recorded one.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void obbPaths() {
        String root = activity.getObbDir().toString();
        assertEquals(root, ObbFiles.getObbRootPath(activity));
        assertEquals(root + "/main.13.demo.app.obb", ObbProxy.getObbPath(activity));
        assertEquals(root + "/patch.2.demo.app.obb", ObbFiles.getAPKExpansionPatchPath(activity, 2));
    }

    @Test
    public void restartAsADownloadMessageRelaunchesTheApp() {
        // Clears any activity starts already recorded, so the next one read is the relaunch.
        shadowOf(app).clearNextStartedActivities();
        // exits is true when the app asked to end the process during the call.
        assertTrue(Host.exits(() -> Host.sendDownload("{\"msgType\":\"restart\"}")));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                shadowOf(app).getNextStartedActivity().getFlags());
    }
}
