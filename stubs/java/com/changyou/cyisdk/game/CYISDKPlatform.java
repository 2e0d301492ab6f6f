/*
 * Stand-in for the platform SDK (a sign-in, billing and social service that can't be had here).
 * It keeps accounts, bindings, the session and the rating counts in the app's preferences, reads
 * the goods catalogue from its own data file goods.json beside this class, and answers on the
 * main thread. Billing never succeeds. Its own values: the channel, media channel and SDK version
 * below.
 */
package com.changyou.cyisdk.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.changyou.cyisdk.core.callback.ISDKCallback;
import com.changyou.cyisdk.core.exception.ISDKException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CYISDKPlatform {
    public static final String CHANNEL_ID = "4001";
    public static final String MEDIA_CHANNEL_ID = "4001001";
    public static final String SDK_VERSION = "standin-1.0";
    public static final int ERR_NOT_SIGNED_IN = 2001;
    public static final int ERR_NOT_BOUND = 2002;
    public static final int ERR_NOT_PAID = 3001;
    public static final int ERR_NO_GOODS = 3002;
    /** Facebook is not bound; the message is JSON with status -1003. */
    public static final int ERR_FACEBOOK = 90003;
    private static final String TAG = "CYISDKPlatform";
    private static final CYISDKPlatform instance = new CYISDKPlatform();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CYISDKPlatform getInstance() {
        return instance;
    }

    public void init(Activity activity, ISDKCallback<String> callback) {
        answer(callback, json("channelId", CHANNEL_ID, "deviceId", getDeviceId(activity)));
    }

    public void getCYSID(Activity activity, ISDKCallback<String> callback) {
        SharedPreferences prefs = prefs(activity);
        String cyid = prefs.getString("current", null);
        answer(callback, signIn(prefs, cyid == null ? newAccount(prefs) : cyid));
    }

    public void getNewAccount(Activity activity, ISDKCallback<String> callback) {
        SharedPreferences prefs = prefs(activity);
        answer(callback, signIn(prefs, newAccount(prefs)));
    }

    public void bindEmail(Activity activity, ISDKCallback<String> callback) {
        bind(activity, "email", callback);
    }

    public void bindFacebookAccount(Activity activity, ISDKCallback<String> callback) {
        bind(activity, "facebook", callback);
    }

    public void bindGoogleAccount(Activity activity, ISDKCallback<String> callback) {
        bind(activity, "google", callback);
    }

    public void getBindInfo(Activity activity, ISDKCallback<String> callback) {
        SharedPreferences prefs = prefs(activity);
        String info = json("facebookId", boundId(prefs, "facebook"), "googleId", boundId(prefs, "google"),
                "email", boundId(prefs, "email"));
        answer(callback, json("code", "0", "info", info));
    }

    public void switchEmailAccount(Activity activity, ISDKCallback<String> callback) {
        switchTo(activity, "email", callback);
    }

    public void switchFacebookAccount(Activity activity, ISDKCallback<String> callback) {
        switchTo(activity, "facebook", callback);
    }

    public void switchGoogleAccount(Activity activity, ISDKCallback<String> callback) {
        switchTo(activity, "google", callback);
    }

    public void cleanToken(Activity activity) {
        prefs(activity).edit().remove("session").commit();
    }

    public void getGoodsList(Activity activity, String channelId, ISDKCallback<String> callback) {
        JSONArray goods = catalogue(channelId, callback);
        if (goods != null) {
            answer(callback, goods.toString());
        }
    }

    public void getLocalGoodsList(Activity activity, String channelId, ISDKCallback<String> callback) {
        JSONArray goods = catalogue(channelId, callback);
        if (goods == null) {
            return;
        }
        JSONArray local = new JSONArray();
        for (int i = 0; i < goods.length(); i++) {
            JSONObject item = goods.optJSONObject(i);
            local.put(new JSONObject(map("productId", item.optString("goods_register_id"),
                    "price", item.optString("goods_price"), "price_currency_code", item.optString("currency"))));
        }
        answer(callback, local.toString());
    }

    public void pay(Activity activity, Bundle order, ISDKCallback<String> callback) {
        Log.i(TAG, "pay " + order);
        fail(callback, ERR_NOT_PAID, "not paid: " + order.getString("goodsRegistId"));
    }

    public void getLocalGoodsWithRegistID(Activity activity, List<String> registIds, ISDKCallback<String> callback) {
        answer(callback, owned(registIds));
    }

    public void getSubItemsWithRegistID(Activity activity, List<String> registIds, ISDKCallback<String> callback) {
        answer(callback, owned(registIds));
    }

    public void patch(Activity activity, ISDKCallback<String> callback) {
        answer(callback, json("package", activity.getPackageName(), "hasUpdate", false));
    }

    public void FbInvite(Activity activity, Bundle invite, ISDKCallback<String> callback) {
        String facebookId = facebookId(activity, callback);
        if (facebookId != null) {
            answer(callback, json("from", facebookId, "message", invite.getString("facebook_invite_message")));
        }
    }

    public void FbShare(Activity activity, Bundle share, InputStream image, ISDKCallback<String> callback) {
        String facebookId = facebookId(activity, callback);
        if (facebookId == null) {
            return;
        }
        int imageBytes = 0;
        try {
            imageBytes = image == null ? 0 : image.readAllBytes().length;
        } catch (IOException e) {
            Log.e(TAG, "share image", e);
        }
        answer(callback, json("from", facebookId, "title", share.getString("facebook_share_content_title"),
                "url", share.getString("facebook_share_content_url"), "imageBytes", imageBytes));
    }

    public void getFacebookFriends(Activity activity, ISDKCallback<String> callback) {
        String facebookId = facebookId(activity, callback);
        if (facebookId != null) {
            // No other Facebook account is known on this device.
            answer(callback, json("id", facebookId, "friends", new JSONArray()));
        }
    }

    public void goToRate(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public void goToRateWithDialog(final Activity activity) {
        DialogInterface.OnClickListener count = (dialog, which) -> {
            String key = "rate" + (which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
            SharedPreferences prefs = prefs(activity);
            prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                goToRate(activity);
            }
        };
        new AlertDialog.Builder(activity).setMessage("Rate this game?")
                .setPositiveButton(android.R.string.ok, count)
                .setNegativeButton(android.R.string.cancel, count)
                .show();
    }

    public int getRateTimes(Activity activity, int key) {
        return prefs(activity).getInt("rate" + key, 0);
    }

    public void printGameEventLog(Activity activity, String eventCode) {
        Log.i(TAG, "game event " + eventCode);
    }

    public String getDeviceId(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        if (!prefs.contains("deviceId")) {
            prefs.edit().putString("deviceId", UUID.randomUUID().toString()).commit();
        }
        return prefs.getString("deviceId", null);
    }

    public String getChannelId() {
        return CHANNEL_ID;
    }

    public String getMediaChannelId() {
        return MEDIA_CHANNEL_ID;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cyisdk", Context.MODE_PRIVATE);
    }

    private static String newAccount(SharedPreferences prefs) {
        int count = prefs.getInt("accounts", 0) + 1;
        prefs.edit().putInt("accounts", count).commit();
        return String.valueOf(10000000 + count);
    }

    private static String signIn(SharedPreferences prefs, String cyid) {
        String cysid = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString("current", cyid).putString("session", cysid).commit();
        return json("cyid", cyid, "cysid", cysid);
    }

    private void bind(Activity activity, String kind, ISDKCallback<String> callback) {
        SharedPreferences prefs = prefs(activity);
        String cyid = prefs.getString("current", null);
        if (cyid == null) {
            fail(callback, ERR_NOT_SIGNED_IN, "not signed in");
            return;
        }
        String id = kind.equals("email") ? "player" + cyid + "@mail.example" : kind + cyid;
        prefs.edit().putString(kind, cyid).putString(kind + "Id", id).commit();
        answer(callback, json("name", "Player " + cyid, "oid", id));
    }

    /** The id of that kind bound to the current account, or null. */
    private static String boundId(SharedPreferences prefs, String kind) {
        String cyid = prefs.getString("current", null);
        return cyid != null && cyid.equals(prefs.getString(kind, null)) ? prefs.getString(kind + "Id", null) : null;
    }

    private void switchTo(Activity activity, String kind, ISDKCallback<String> callback) {
        SharedPreferences prefs = prefs(activity);
        String cyid = prefs.getString(kind, null);
        if (cyid == null) {
            fail(callback, ERR_NOT_BOUND, "no " + kind + " account bound");
        } else {
            answer(callback, signIn(prefs, cyid));
        }
    }

    private String facebookId(Activity activity, ISDKCallback<String> callback) {
        String facebookId = boundId(prefs(activity), "facebook");
        if (facebookId == null) {
            fail(callback, ERR_FACEBOOK, json("status", -1003, "message", "Facebook is not bound"));
        }
        return facebookId;
    }

    private JSONArray catalogue(String channelId, ISDKCallback<String> callback) {
        try (InputStream in = CYISDKPlatform.class.getResourceAsStream("goods.json")) {
            JSONArray goods = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONArray(channelId);
            if (goods != null) {
                return goods;
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "goods.json", e);
        }
        fail(callback, ERR_NO_GOODS, "no goods for channel " + channelId);
        return null;
    }

    /** Billing here never succeeds, so none of the asked-for goods is owned. */
    private static String owned(List<String> registIds) {
        Log.i(TAG, "owned? " + registIds);
        return new JSONArray().toString();
    }

    private void answer(ISDKCallback<String> callback, String result) {
        mainHandler.post(() -> callback.onSuccess(result));
    }

    private void fail(ISDKCallback<String> callback, int code, String message) {
        mainHandler.post(() -> callback.onError(new ISDKException(code, message)));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String json(Object... pairs) {
        return new JSONObject(map(pairs)).toString();
    }
}
