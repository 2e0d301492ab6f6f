/*
 * Tests of the messages that reach third-party libraries (IronSource, Adjust and the support chat)
 * and of app pieces used beside them: the file provider and ResourceUtil. Some library work
 * finishes on other threads, so awaitLog idles the main looper and rereads a log tag until the
 * expected text appears. The other checks read Host's logs or Robolectric's shadows straight away.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main thread until a message under that tag contains the text; all its messages. */
    private static String awaitLog(String tag, String text) throws InterruptedException {
        // 200 tries with a 25 ms sleep give a wait of about 5 seconds. Idling first runs what
        // background threads posted to the main thread, such as the IronSource init that
        // MainActivity posts with runOnUiThread.
        for (int i = 0; i < 200; i++) {
            Host.idle();
            String logged = String.join("\n", Host.logged(tag));
            if (logged.contains(text)) {
                return logged;
            }
            Thread.sleep(25);
        }
        // The error names the tag and the text that never arrived.
        throw new AssertionError(tag + " never logged " + text);
    }

    @Test
    public void initIronSourceAndAd() throws Exception {
        MainActivity activity = Host.start();
        // Without an appKey the reply is an empty object and only the integration check runs; no
        // init call reaches the IronSource API log.
        assertEquals("{}", Host.send("{\"msgType\":\"initIronSource\",\"fallbackUserId\":\"player-7\"}"));
        assertTrue(Host.logged("IntegrationHelper").contains("Verifying Integration:"));
        assertFalse(String.join("\n", Host.logged("LevelPlaySDK: API")).contains("init(appKey"));

        // IronSource keeps its state for the whole JVM: it is started once, here.
        Host.send("{\"msgType\":\"initIronSource\",\"appKey\":\"1a2b3c4d\",\"fallbackUserId\":\"player-7\"}");
        // The expected userId follows MainActivity.startIronSourceInitTask: the advertising id
        // when IronSource has one, otherwise the fallback player-7.
        String advertiserId = IronSource.getAdvertiserId(activity);
        String api = awaitLog("LevelPlaySDK: API", "init(appKey:1a2b3c4d)");
        assertTrue(api.contains("userId = " + (TextUtils.isEmpty(advertiserId) ? "player-7" : advertiserId)));
        // These two lines check settings that are logged along with the init.
        assertTrue(api.contains("key = AdMob_TFUA, value = true"));
        assertTrue(api.contains("key = Facebook_IS_CacheFlag, value = ALL"));

        Host.send("{\"msgType\":\"ad\",\"placementName\":\"DefaultRewardedVideo\"}");
        // The ad message only logs that no rewarded video is available.
        assertEquals("[isRewardedVideoAvailable is false]", Host.logged("IronSource").toString());
    }

    @Test
    public void adjustEventTracksRevenueAndCallbackParameters() throws Exception {
        Host.start();
        // The device id is expected as the customer_user_id callback parameter of every event.
        String deviceId = NativeSdk.getDeviceId();
        Host.send("{\"msgType\":\"adjustEvent\",\"key\":\"abc123\",\"money\":0.99,\"currency\":\"USD\",\"otherKey\":\"level\",\"otherValue\":\"7\"}");
        // money 0.99 with USD gives a revenue event, logged as 0.99000 USD, and the
        // otherKey/otherValue pair adds level=7 next to customer_user_id.
        String tracked = awaitLog("Adjust", "(event(0.99000 USD, 'abc123'))");
        assertTrue(tracked.contains("{\"customer_user_id\":\"" + deviceId + "\",\"level\":\"7\"}"));

        // With money 0 the event has no revenue, and an otherKey of "null" adds no parameter,
        // which leaves only customer_user_id.
        Host.send("{\"msgType\":\"adjustEvent\",\"key\":\"def456\",\"money\":0,\"currency\":\"USD\",\"otherKey\":\"null\",\"otherValue\":\"7\"}");
        tracked = awaitLog("Adjust", "(event'def456')");
        assertTrue(tracked.contains("{\"customer_user_id\":\"" + deviceId + "\"}"));
    }

    @Test
    public void setAIHelpInfoHandsTheTokenAndTheFiveValuesToTheSupportChat() throws Exception {
        Host.start();
        Host.send("{\"msgType\":\"setAIHelpInfo\",\"name\":\"Ann\",\"userName\":\"ann7\",\"userId\":\"r1\",\"serverId\":\"3\"}");
        List<String> chat = Host.logged("ELvaChatServiceSdk");
        // Without SDKLanguage the message logs exactly one entry, a push token of 32 hex digits,
        // and none of the values.
        assertEquals(1, chat.size());
        assertTrue(chat.get(0).matches("setPushToken [0-9a-f]{32}"));

        // With SDKLanguage present, the five setters are logged in order at indexes 2 to 6;
        // subList's end index is exclusive.
        Host.send("{\"msgType\":\"setAIHelpInfo\",\"name\":\"Ann\",\"userName\":\"ann7\",\"userId\":\"r1\",\"serverId\":\"3\",\"SDKLanguage\":\"en\"}");
        assertEquals("[setName Ann, setUserName ann7, setUserId r1, setServerId 3, setSDKLanguage en]",
                Host.logged("ELvaChatServiceSdk").subList(2, 7).toString());
    }

    @Test
    public void supportChatViewsCarryTheSignedInAccount() throws Exception {
        Host.start();
        Host.send("{\"msgType\":\"login\"}");
        String uid = Host.lastToScript("login").getString("uid");
        // showFAQs and showElva take the role from the message but the uid from the signed-in
        // account. openService, given no fields, passes that uid in both of the first two places.
        Host.send("{\"msgType\":\"showFAQs\",\"playerUid\":\"r1\",\"serverId\":\"3\",\"vip\":\"2\",\"tracked_charged\":\"1\",\"character_level\":\"40\"}");
        Host.send("{\"msgType\":\"showElva\",\"playerName\":\"Ann\",\"playerUid\":\"r1\",\"serverId\":\"3\",\"showConversationFlag\":\"1\",\"vip\":\"2\",\"tracked_charged\":\"1\",\"character_level\":\"40\"}");
        Host.send("{\"msgType\":\"openService\"}");
        List<String> chat = Host.logged("ELvaChatServiceSdk");
        assertTrue(chat.get(0).startsWith("showFAQs "));
        // Each part is asserted on its own, so a failure names the part that is missing.
        for (String part : new String[]{"elva-tags=[2, 3]", "role_id=r1", "uid=" + uid, "showContactButtonFlag=1", "showConversationFlag=1"}) {
            assertTrue(part, chat.get(0).contains(part));
        }
        assertTrue(chat.get(1).startsWith("showElva Ann r1 3 1 {"));
        assertTrue(chat.get(1).contains("uid=" + uid));
        // The double space is an empty field between the uid pair and the 1.
        assertEquals("showElva " + uid + " " + uid + "  1 {}", chat.get(2));
    }

    @Test
    public void fileProviderSharesOnlyFilesUnderItsPaths() throws Exception {
        Host.start();
        File shared = new File(app.getFilesDir(), "share/invite.txt");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), "join me".getBytes(StandardCharsets.UTF_8));
        // A file under files/share maps to the files path of the demo.app.fileprovider authority
        // and reads back through the content resolver.
        Uri uri = FileProvider.getUriForFile(app, "demo.app.fileprovider", shared);
        assertEquals("content://demo.app.fileprovider/files/share/invite.txt", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals("join me", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A file in the cache dir is outside the provider's paths, so getUriForFile throws
        // IllegalArgumentException.
        try {
            FileProvider.getUriForFile(app, "demo.app.fileprovider", new File(app.getCacheDir(), "x.txt"));
            fail("a file outside the provider's paths got a URI");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void resourceUtilFindsTheAppsOwnResourcesByName() throws Exception {
        // Runs without Host.start, because ResourceUtil needs only the application context.
        assertEquals(R.string.app_name, ResourceUtil.getStringId(app, "app_name"));
        assertEquals(app.getString(R.string.app_name), ResourceUtil.getString(app, "app_name"));
        assertEquals(R.drawable.d, ResourceUtil.getDrawableId(app, "d"));
        // Resource ids are never negative, so a sum of 0 shows that all seven lookups returned 0
        // for the unknown name.
        assertEquals(0, ResourceUtil.getStringId(app, "no_such") + ResourceUtil.getDrawableId(app, "no_such")
                + ResourceUtil.getLayoutId(app, "no_such") + ResourceUtil.getStyleId(app, "no_such")
                + ResourceUtil.getAnimId(app, "no_such") + ResourceUtil.getId(app, "no_such")
                + ResourceUtil.getColorId(app, "no_such"));
        // getString on an unknown name throws NotFoundException instead of returning a default.
        try {
            ResourceUtil.getString(app, "no_such");
            fail("an unknown string was found");
        } catch (Resources.NotFoundException expected) {
        }
        // No icon is found for the package until the shadow package manager is given one; after
        // that, the very same Drawable comes back.
        assertNull(ResourceUtil.getAppIconByPackageName(app));
        Drawable icon = app.getApplicationInfo().loadIcon(app.getPackageManager());
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);
        assertSame(icon, ResourceUtil.getAppIconByPackageName(app));
    }
}
