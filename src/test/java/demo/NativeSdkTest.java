/*
 * Tests of NativeSdk's side of the message handling. Most replies here are null and outcomes reach
 * the game script through the engine, so each check reads the last message of a msgType from
 * ConchJNI's log, or reads a library's log tag, through Host. Account tests build on each other
 * within one test: login() starts the app and signs in, then bind() and switchTo() send an account
 * message and return what the script received. Static fields of NativeSdk are set directly where a
 * test needs a known start, such as an empty goods cache or no account.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeSdkTest {

    /** Starts the app and signs in as the script does first; the account id. */
    private static String login() throws Exception {
        Host.start();
        // Empties the goods cache, so that what login puts into it can be counted.
        NativeSdk.goodsEntityList = null;
        // login replies null; its outcome is the login message that reached the script.
        assertNull(Host.send("{\"msgType\":\"login\"}"));
        return Host.lastToScript("login").getString("uid");
    }

    /**
     * Returns the bindAccount message the script received, whose bindType names the kind that was
     * bound.
     */
    private static JSONObject bind(String kind) throws Exception {
        Host.send("{\"msgType\":\"bindAccount\",\"bindAccountType\":\"" + kind + "\"}");
        return Host.lastToScript("bindAccount");
    }

    private static JSONObject switchTo(String kind) throws Exception {
        Host.send("{\"msgType\":\"switchAccount\",\"switchAccountType\":\"" + kind + "\"}");
        return Host.lastToScript("switchAccount");
    }

    @Test
    public void initReportsConfigDeviceAndPackage() throws Exception {
        Host.start();
        // init replies null. The result and errCode of 0 here are what MainActivity's successful
        // platform init stored in NativeSdk.
        assertNull(Host.send("{\"msgType\":\"init\"}"));
        JSONObject init = Host.lastToScript("init");
        assertEquals(0, init.getInt("result"));
        assertEquals(0, init.getInt("errCode"));
        assertEquals("4001", init.getString("channelId"));
        assertEquals("4001001", init.getString("cmbiChannelId"));
        assertEquals(13, init.getInt("lastUpdateVerCode"));
        assertEquals("demo.app", init.getString("packageName"));
        // versionCode is compared as text, while lastUpdateVerCode is read as a number.
        assertEquals("13", init.getString("versionCode"));
        String deviceId = init.getString("deviceId");
        // A second init in the same run must report the same deviceId.
        Host.send("{\"msgType\":\"init\"}");
        assertEquals(deviceId, Host.lastToScript("init").getString("deviceId"));
    }

    @Test
    public void loginSignsInAndFillsTheGoodsCache() throws Exception {
        String uid = login();
        JSONObject login = Host.lastToScript("login");
        assertEquals(0, login.getInt("result"));
        // The sign is 32 characters long and changes with each login while the uid stays the same;
        // login also leaves three products in the goods cache.
        assertEquals(32, login.getString("sign").length());
        assertEquals(3, NativeSdk.goodsEntityList.size());
        Host.send("{\"msgType\":\"login\"}");
        assertEquals(uid, Host.lastToScript("login").getString("uid"));
        assertNotEquals(login.getString("sign"), Host.lastToScript("login").getString("sign"));
    }

    @Test
    public void getNewAccountSwitchesToAFreshAccount() throws Exception {
        Host.start();
        // With uid cleared, as before any sign-in, getNewAccount still reports a switch, to an
        // account that is not the current one.
        ReflectionHelpers.setStaticField(NativeSdk.class, "uid", null);
        Host.send("{\"msgType\":\"getNewAccount\"}");
        assertEquals(0, Host.lastToScript("switchAccount").getInt("isCurAccount"));
        String first = login();
        // After a login, the fresh account has a new uid and is flagged as a switch but not as the
        // current account.
        Host.send("{\"msgType\":\"getNewAccount\"}");
        JSONObject switched = Host.lastToScript("switchAccount");
        assertNotEquals(first, switched.getString("uid"));
        assertEquals(1, switched.getInt("isSwitchAccount"));
        assertEquals(0, switched.getInt("isCurAccount"));
    }

    @Test
    public void bindAccountBindsEachKind() throws Exception {
        login();
        // Each kind reports result 1 and errCode 0 under its own bindType.
        for (String kind : new String[]{"email", "facebook", "google"}) {
            JSONObject bound = bind(kind);
            assertEquals(kind, bound.getString("bindType"));
            assertEquals(1, bound.getInt("result"));
            assertEquals(0, bound.getInt("errCode"));
        }
    }

    @Test
    public void getBindInfoTellsWhatTheCurrentAccountHasBound() throws Exception {
        login();
        Host.send("{\"msgType\":\"getBindInfo\"}");
        JSONObject unbound = Host.lastToScript("bindInfo");
        // Before any bind the three flags add up to 0, so each one is 0; binding google then sets
        // only its own flag to 1.
        assertEquals(0, unbound.getInt("facebook") + unbound.getInt("google") + unbound.getInt("email"));
        bind("google");
        Host.send("{\"msgType\":\"getBindInfo\"}");
        JSONObject bound = Host.lastToScript("bindInfo");
        assertEquals(1, bound.getInt("google"));
        assertEquals(0, bound.getInt("facebook"));
    }

    @Test
    public void switchAccountGoesToTheBoundAccountOrFails() throws Exception {
        String first = login();
        bind("facebook");
        // Switching by the kind just bound, while still on that account, gives isCurAccount 1.
        assertEquals(1, switchTo("facebook").getInt("isCurAccount"));
        Host.send("{\"msgType\":\"getNewAccount\"}");
        // After moving to a fresh account, switching by facebook returns to the first uid, now
        // with isCurAccount 0.
        JSONObject back = switchTo("facebook");
        assertEquals(first, back.getString("uid"));
        assertEquals(0, back.getInt("isCurAccount"));
        // email was never bound, so the switch fails with errCode 2002 in a switchAccountError
        // message rather than a switchAccount one.
        Host.send("{\"msgType\":\"switchAccount\",\"switchAccountType\":\"email\"}");
        assertEquals(2002, Host.lastToScript("switchAccountError").getInt("errCode"));
    }

    @Test
    public void getGoodsListFillsTheCacheFromTheCatalogue() throws Exception {
        Host.start();
        NativeSdk.goodsEntityList = null;
        Host.send("{\"msgType\":\"getGoodsList\"}");
        // Entries keep the catalogue's order: index 0 is gem_60 and index 2 has type 1.
        assertEquals("gem_60", NativeSdk.goodsEntityList.get(0).getGoods_register_id());
        assertEquals(1, NativeSdk.goodsEntityList.get(2).getType());
    }

    @Test
    public void chongzhiIsUnpaidAndAnUnknownProductIsDropped() throws Exception {
        login();
        String order = "{\"msgType\":\"chongzhi\",\"serverId\":3,\"roleId\":\"r1\",\"roleName\":\"Ann\",\"outOrderid\":\"o-1\",";
        // An unknown productId is dropped with no reply and no chongzhi message. A known one
        // reaches the platform with goodsId=102 in its log, and the script receives result 1.
        assertNull(Host.send(order + "\"productId\":\"no_such_item\"}"));
        assertNull(Host.lastToScript("chongzhi"));
        Host.send(order + "\"productId\":\"gem_330\"}");
        assertEquals(1, Host.lastToScript("chongzhi").getInt("result"));
        assertTrue(Host.logged("CYISDKPlatform").toString().contains("goodsId=102"));
    }

    @Test
    public void patchFindsNoUpdate() throws Exception {
        Host.start();
        Host.send("{\"msgType\":\"patch\"}");
        // The patch_1 line holds JSON after its first eight characters, and hasUpdate must be
        // false.
        assertEquals(false, new JSONObject(Host.logged("patch_1").get(0).substring(8)).getBoolean("hasUpdate"));
    }

    @Test
    public void fbInviteNeedsFacebookBound() throws Exception {
        login();
        Host.send("{\"msgType\":\"FbInvite\",\"message\":\"Join me\"}");
        // Without facebook bound, the invite fails with 90003 logged under FbInvite_error1. Once
        // it is bound, FbInvite_success logs the invite with its message.
        assertEquals("90003", Host.logged("FbInvite_error1").get(0));
        bind("facebook");
        Host.send("{\"msgType\":\"FbInvite\",\"message\":\"Join me\"}");
        assertEquals("Join me", new JSONObject(Host.logged("FbInvite_success").get(0)).getString("message"));
    }

    @Test
    public void fbShareSucceedsOnlyWithFacebookBound() throws Exception {
        login();
        Host.send("{\"msgType\":\"FbShare\"}");
        // FbShare reports result 0 while facebook is unbound and 1 once it is bound.
        assertEquals(0, Host.lastToScript("FbShare").getInt("result"));
        bind("facebook");
        Host.send("{\"msgType\":\"FbShare\"}");
        assertEquals(1, Host.lastToScript("FbShare").getInt("result"));
    }

    @Test
    public void getFacebookFriendsWarnsWhileFacebookIsUnbound() throws Exception {
        login();
        Host.send("{\"msgType\":\"getFacebookFriends\"}");
        // While facebook is unbound, the only sign is a toast reading ":". Once it is bound, the
        // friends list is logged, and here it is empty.
        assertEquals(":", ShadowToast.getTextOfLatestToast());
        bind("facebook");
        Host.send("{\"msgType\":\"getFacebookFriends\"}");
        JSONObject friends = new JSONObject(Host.logged("getFacebookFriends").get(0));
        assertEquals(0, friends.getJSONArray("friends").length());
    }

    @Test
    public void ratingOpensTheStorePageAndCountsTheDialogsAnswers() throws Exception {
        Host.start();
        Host.send("{\"msgType\":\"goToRate\"}");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // goToRate opens the store page built from the package name.
        assertEquals("market://details?id=demo.app", store.getDataString());
        // One positive and two negative answers. Host.idle after each click runs what the click
        // posted before the next dialog opens.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Host.send("{\"msgType\":\"goToRateWithDialog\"}");
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
            Host.idle();
        }
        Host.send("{\"msgType\":\"getRateTimes\"}");
        // getRateTimes logs the counts as timesOK1 and then timesCANCLE2, matching the one
        // positive and two negative clicks.
        assertEquals("[timesOK1]", Host.logged("getRateTimes").subList(0, 1).toString());
        assertEquals("timesCANCLE2", Host.logged("getRateTimes").get(1));
    }

    @Test
    public void printGameEventLogReachesThePlatform() throws Exception {
        Host.start();
        Host.send("{\"msgType\":\"printGameEventLog\",\"eventCode\":\"tutorial_done\"}");
        // The event code reaches the platform, and its first log line names it.
        assertEquals("game event tutorial_done", Host.logged("CYISDKPlatform").get(0));
    }

    @Test
    public void getLocalGoodsListSendsPricesAndCurrencies() throws Exception {
        Host.start();
        Host.send("{\"msgType\":\"getLocalGoodsList\"}");
        JSONArray goods = Host.lastToScript("getLocalGoodsList").getJSONArray("result");
        // Three products are sent, the first being gem_60 at 0.99 USD.
        assertEquals(3, goods.length());
        JSONObject first = goods.getJSONObject(0);
        assertEquals("gem_60 0.99 USD", first.getString("productId") + " " + first.getString("price") + " " + first.getString("currency"));
    }

    @Test
    public void ownedGoodsQueriesAskForEveryCachedProduct() throws Exception {
        Host.start();
        NativeSdk.goodsEntityList = null;
        // With the cache empty, both queries still ask the platform, each with an empty list.
        Host.send("{\"msgType\":\"getLocalGoodsWithRegistID\"}");
        Host.send("{\"msgType\":\"getSubItemsWithRegistID\"}");
        assertEquals("[owned? [], owned? []]", Host.logged("CYISDKPlatform").toString());
        // login fills the cache, so the same queries then ask for all three product ids and log
        // the empty answers under their own tags.
        login();
        Host.send("{\"msgType\":\"getLocalGoodsWithRegistID\"}");
        Host.send("{\"msgType\":\"getSubItemsWithRegistID\"}");
        assertEquals("[]", Host.logged("LocalGoodsWithRegistID").get(0));
        assertEquals("[]", Host.logged("SubItemsWithRegistID").get(0));
        assertTrue(Host.logged("CYISDKPlatform").contains("owned? [gem_60, gem_330, monthly_card]"));
    }

    @Test
    public void consoleLogsTheScriptsText() throws Exception {
        Host.start();
        // console replies with result 0 and logs the script's text under LayaLog.
        assertEquals(0, new JSONObject(Host.send("{\"msgType\":\"console\",\"console\":\"hello\"}")).getInt("result"));
        assertEquals("hello", Host.logged("LayaLog").get(0));
    }

    @Test
    public void sdCardPermissionAtStart() throws Exception {
        // With every permission granted, start shows the Game Start toast and sends no init
        // message to the script.
        Host.start();
        assertEquals("Game Start", ShadowToast.getTextOfLatestToast());
        assertNull(Host.lastToScript("init"));
    }

    @Test
    public void sdCardPermissionDeniedAtStartTellsTheScriptInitFailed() throws Exception {
        // Denying only WRITE_EXTERNAL_STORAGE is enough for start to tell the script that init
        // failed, with result 1.
        Host.start(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, Host.lastToScript("init").getInt("result"));
    }
}
