/*
 * Tests of NativeMgr's message handling, each driving the app as the game script would. Host.start
 * launches MainActivity under Robolectric, a JSON message goes in through JSClientMessage, and the
 * test checks the reply along with what the app did to Robolectric's shadows: started activities,
 * the clipboard, toasts and killed processes. Replies are parsed as JSON objects here, so a
 * message whose reply is null, such as init, goes through Host.send directly and is read back from
 * what reached the script.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeMgrTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Parses the reply text, so it is used only for messages that reply with text; init, which
     * replies null, goes through Host.send instead.
     */
    private static JSONObject send(String msg) throws Exception {
        return new JSONObject(Host.send(msg));
    }

    @Test
    public void openUrlStartsAViewOfTheUrl() throws Exception {
        Host.start();
        assertEquals(0, send("{\"msgType\":\"openUrl\",\"url\":\"https://game.example/news\"}").getInt("result"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/news", view.getDataString());
    }

    /**
     * With no activity resolving the URL, openUrl2 falls back to a plain VIEW intent. Once a
     * ResolveInfo is registered for exactly that URL, the same message starts a chooser whose
     * EXTRA_INTENT wraps the view of it.
     */
    @Test
    public void openUrl2ShowsAChooserOnlyWhereAnAppHandlesTheUrl() throws Exception {
        Host.start();
        send("{\"msgType\":\"openUrl2\",\"url\":\"https://game.example/a\"}");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "web.browser";
        browser.activityInfo.name = "web.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/b")), browser);
        send("{\"msgType\":\"openUrl2\",\"url\":\"https://game.example/b\"}");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://game.example/b", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void copyContentFillsTheClipboard() throws Exception {
        Host.start();
        send("{\"msgType\":\"copyContent\",\"content\":\"invite-42\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void setItemLocalThenGetItemLocal() throws Exception {
        Host.start();
        assertEquals(0, send("{\"msgType\":\"setItemLocal\",\"key\":\"lang\",\"value\":\"fr\"}").getInt("result"));
        // A key that was never set reads back as an empty string, not as a missing field.
        assertEquals("fr", send("{\"msgType\":\"getItemLocal\",\"key\":\"lang\"}").getString("value"));
        assertEquals("", send("{\"msgType\":\"getItemLocal\",\"key\":\"unset\"}").getString("value"));
    }

    @Test
    public void getStringSaveOrConfigTakesTheSavedValueThenConfigIniThenTheDefault() throws Exception {
        Host.start();
        Host.send("{\"msgType\":\"init\"}");
        // Before anything is saved, localAppVersionCode is 13. After appVercode is saved as 21,
        // init reports 21 while lastUpdateVerCode stays 13, so the saved value overrides only the
        // one field.
        assertEquals(13, Host.lastToScript("init").getInt("localAppVersionCode"));
        send("{\"msgType\":\"setItemLocal\",\"key\":\"appVercode\",\"value\":\"21\"}");
        Host.send("{\"msgType\":\"init\"}");
        JSONObject init = Host.lastToScript("init");
        assertEquals(21, init.getInt("localAppVersionCode"));
        assertEquals(13, init.getInt("lastUpdateVerCode"));
        // A key found neither saved nor in config gives the caller's default, and the one-argument
        // form gives an empty string.
        assertEquals("fallback", NativeMgr.getStringSaveOrConfig("notInConfig", "fallback"));
        assertEquals("", NativeMgr.getStringSaveOrConfig("notInConfig"));
    }

    @Test
    public void isLiuhaiAsksTheMakersProbeThenThePlatform() throws Exception {
        Host.start();
        // With no maker probe matching, liuhaiType is 0 and the reply echoes its msgType.
        JSONObject plain = send("{\"msgType\":\"isLiuhai\"}");
        assertEquals(0, plain.getInt("liuhaiType"));
        assertEquals("isLiuhai", plain.getString("msgType"));

        // Setting the maker name and the matching system feature makes that maker's probe succeed,
        // so liuhaiType becomes 1.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(1, send("{\"msgType\":\"isLiuhai\"}").getInt("liuhaiType"));
    }

    @Test
    public void getSysInfoReportsTheDevice() throws Exception {
        Host.start();
        JSONObject info = send("{\"msgType\":\"getSysInfo\"}");
        assertEquals(Build.VERSION.SDK_INT, info.getInt("androidVersion"));
        // barHeight is checked against the platform's own status_bar_height dimension, looked up
        // by name.
        int barId = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(app.getResources().getDimensionPixelSize(barId), info.getInt("barHeight"));
        assertEquals(Build.MANUFACTURER, info.getString("manufacturer"));
    }

    @Test
    public void restartRelaunchesTheAppAndEndsTheProcess() throws Exception {
        Host.start();
        // Drops activities recorded during start, so that the next started activity is the
        // relaunch.
        shadowOf(app).clearNextStartedActivities();
        // restart ends in System.exit, which Host.exits turns into a SecurityException. The call
        // goes straight through JSClientMessage because it never returns a reply to read.
        assertTrue(Host.exits(() -> JSClientMessage.receiveClientMsg("{\"msgType\":\"restart\"}")));
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The flags must equal exactly CLEAR_TASK plus NEW_TASK; any extra flag fails the
        // comparison.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, relaunch.getFlags());
        // ShadowProcess only records the kill, so the JVM keeps running for the assertions.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitEndsTheProcess() throws Exception {
        Host.start();
        // Unlike restart, exit is sent without Host.exits: it replies with result 0 and ends by
        // killing the process, which Robolectric records.
        assertEquals(0, send("{\"msgType\":\"exit\"}").getInt("result"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void showTipShowsAToast() throws Exception {
        Host.start();
        send("{\"msgType\":\"showTip\",\"tip\":\"Saved!\"}");
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownMissingAndIncompleteMessages() throws Exception {
        Host.start();
        // An unknown msgType gets result 1 with its msgType echoed. A message without msgType and
        // text that is not JSON both get an empty object. openUrl without a url still replies, but
        // with no result field.
        JSONObject unknown = send("{\"msgType\":\"teleport\"}");
        assertEquals(1, unknown.getInt("result"));
        assertEquals("teleport", unknown.getString("msgType"));
        assertEquals(0, send("{\"url\":\"https://game.example\"}").length());
        assertFalse(send("{\"msgType\":\"openUrl\"}").has("result"));
        assertEquals(0, send("not json").length());
    }
}
