/*
 * The app's start under Robolectric, the Android host here. It launches MainActivity and plays
 * the game script's part: each line of the messages file (-Dmessages, one JSON message a line)
 * goes through JSClientMessage, to NativeMgr or, behind "download ", to the download way in. It
 * prints each reply and what the app then handed back to the script or to a stand-in.
 * Run: mvn -B test -Dtest=Start -Dmessages=examples/messages.txt
 */
package demo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final List<String> SHOWN = Arrays.asList("ConchJNI", "CYISDKPlatform", "ELvaChatServiceSdk",
            "DownloaderService", "ObbDownloader", "IronSource", "LayaLog", "getRateTimes");

    @Test
    public void run() throws Exception {
        Host.start();
        int seen = show(0);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages", "examples/messages.txt")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("script > " + line);
            final String[] reply = new String[1];
            boolean exited = Host.exits(() -> {
                if (line.startsWith("download ")) {
                    Host.sendDownload(line.substring("download ".length()));
                } else {
                    reply[0] = Host.send(line);
                }
            });
            for (int i = 0; i < 10; i++) {
                Thread.sleep(30);
                Host.idle();
            }
            if (!line.startsWith("download ")) {
                System.out.println("reply  < " + reply[0]);
            }
            if (exited) {
                System.out.println("app    : asked to end the process (the JVM is kept alive)");
            }
            seen = show(seen);
        }
    }

    private static int toasts;

    private static int show(int seen) {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast  : " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; seen < logs.size(); seen++) {
            ShadowLog.LogItem item = logs.get(seen);
            if (SHOWN.contains(item.tag) || item.tag.equals("Adjust") && item.msg.startsWith("Added package")) {
                System.out.println((item.tag.equals("ConchJNI") ? "script < " : "  " + item.tag + ": ") + item.msg);
            }
        }
        return seen;
    }
}
