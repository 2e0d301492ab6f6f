/*
 * Stand-in for the support-chat service's SDK (the service can't be had here). Each call logs
 * what it receives under the tag ELvaChatServiceSdk.
 */
package com.ljoy.chatbot.sdk;

import android.util.Log;

import java.util.HashMap;

public class ELvaChatServiceSdk {
    private static final String TAG = "ELvaChatServiceSdk";

    public static void setName(String name) {
        Log.i(TAG, "setName " + name);
    }

    public static void setUserName(String userName) {
        Log.i(TAG, "setUserName " + userName);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void setServerId(String serverId) {
        Log.i(TAG, "setServerId " + serverId);
    }

    public static void setSDKLanguage(String language) {
        Log.i(TAG, "setSDKLanguage " + language);
    }

    public static void setPushToken(String token) {
        Log.i(TAG, "setPushToken " + token);
    }

    /**
     * The real SDK opens its FAQ or chat screen from showFAQs and showElva, while these stubs open
     * no screen at all.
     */
    public static void showFAQs(HashMap<String, Object> config) {
        Log.i(TAG, "showFAQs " + config);
    }

    public static void showElva(String playerName, String playerUid, String serverId, String showConversationFlag,
                                HashMap<String, Object> config) {
        Log.i(TAG, "showElva " + playerName + " " + playerUid + " " + serverId + " " + showConversationFlag + " " + config);
    }
}
