/*
 * Connects a JavaScript game client to the native platform SDK, Adjust, IronSource and
 * ELvaChatServiceSdk. receiveClientMsg parses each JSON message, picks a static sdk_ helper by
 * msgType and returns a synchronous acknowledgement. Most helpers then start asynchronous SDK
 * calls, and their callbacks build JSON replies that go out through JSClientMessage. All state is
 * static and shared: mMainActivity must be set before any call, the login and switch callbacks
 * keep uid current, and the goods list fetched after login is the cache that payment and item
 * queries read. Because that list fills asynchronously, login has to finish before a purchase can
 * find its product.
 */
package demo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.changyou.cyisdk.core.callback.ISDKCallback;
import com.changyou.cyisdk.core.callback.PermissionCallback;
import com.changyou.cyisdk.core.exception.ISDKException;
import com.changyou.cyisdk.game.CYISDKPlatform;
import com.changyou.cyisdk.pay.entiy.GoodsEntity;
import com.changyou.cyisdk.permission.manager.ISDKPermissionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSdk {
    /**
     * Goods cache filled by the getGoodsList callback. sdk_pay searches it by register id, and the
     * RegistID queries send every register id it holds. It stays null until the first successful
     * fetch.
     */
    public static List<GoodsEntity> goodsEntityList;
    /**
     * Activity passed to every SDK call. Casts elsewhere require it to be a MainActivity instance.
     */
    public static Activity mMainActivity;
    /**
     * Current account id, written by login and by each successful switch. It is compared in
     * sendSwitchAccountToClient and sent as "uid" metadata to the support chat.
     */
    private static String uid;
    /**
     * Keys passed to getRateTimes to read the OK and cancel click counts.
     */
    private static int KEY_RATEOK = 1;
    private static int KEY_RATECANCEL = 0;
    /**
     * Status and channel error code reported by sdk_init. Both start at 0, so unless other code
     * assigns them, the init reply reports result 0 with errCode 0.
     */
    public static int result;
    public static int errCode;
    public static boolean isInit = false;

    /**
     * android 接受js消息
     */
    public static JSONObject receiveClientMsg(String jsMsg) {
        Log.e("rsp", jsMsg);

        // Builds the synchronous reply {result, msgType}: result is 0 for any known msgType and 1
        // for an unknown one. "init", "login" and "chongzhi" return null instead, since their
        // outcome arrives later as a pushed message. If jsMsg is not JSON, lacks msgType, or a
        // handler throws JSONException for a missing field, the exception is caught and an empty
        // or partly filled object is returned. Callers therefore cannot count on both keys being
        // present.
        JSONObject jsonObject;
        JSONObject resultMessage = new JSONObject();
        String type;
        // This local result shadows the static field of the same name, which is left untouched
        // here.
        int result = 0;
        try {
            jsonObject = new JSONObject(jsMsg);
            type = jsonObject.getString("msgType");

            Log.e("msgType", jsMsg);
            switch (type) {
                case "console":
                    Log.e("LayaLog", jsonObject.getString("console"));
                    break;
                case "init":
                    sdk_init();
                    return null;
                case "login":
                    sdk_login();
                    return null;
                case "getNewAccount":
                    sdk_getNewAccount();
                    break;
                case "bindAccount":
                    sdk_bindAccount(jsonObject);
                    break;
                case "getBindInfo":
                    sdk_getBindInfo();
                    break;
                case "switchAccount":
                    sdk_switchAccount(jsonObject);
                    break;
                case "getGoodsList":
                    sdk_getGoodsList();
                    break;
                case "chongzhi":
                    sdk_pay(jsonObject);
                    return null;
                case "patch":
                    sdk_patch();
                    break;
                case "FbInvite":
                    sdk_FbInvite(jsonObject);
                    break;
                case "FbShare":
                    sdk_FbShare();
                    break;
                case "getFacebookFriends":
                    sdk_getFacebookFriends();
                    break;
                case "goToRate":
                    sdk_goToRate();
                    break;
                case "goToRateWithDialog":
                    sdk_goToRateWithDialog();
                    break;
                case "getRateTimes":
                    // sdk_getRateTimes does not read its argument and always queries both keys.
                    sdk_getRateTimes(KEY_RATEOK);
                    break;
                case "initIronSource":
                    sdk_initIronSource(jsonObject);
                    break;
                case "ad":
                    showAd(jsonObject);
                    break;
                case "printGameEventLog":
                    sdk_printGameEventLog(jsonObject);
                    break;
                case "getLocalGoodsList":
                    sdk_getLocalGoodsList();
                    break;
                case "getLocalGoodsWithRegistID":
                    sdk_getLocalGoodsWithRegistID();
                    break;
                case "getSubItemsWithRegistID":
                    sdk_getSubItemsWithRegistID();
                    break;
                case "openService":
                    openService();
                    break;
                case "adjustEvent":
                    sdk_adjustEvent(jsonObject);
                    break;
                case "setAIHelpInfo":
                    ((MainActivity) mMainActivity).retrieveCurrentToken();
                    // Runs after MainActivity.retrieveCurrentToken. That cast throws
                    // ClassCastException if mMainActivity is another Activity type, and this
                    // method does not catch it.
                    sdk_setAIHelpInfo(jsonObject);
                    break;
                case "showFAQs":
                    sdk_showFAQs(jsonObject);
                    break;
                case "showElva":
                    sdk_showElva(jsonObject);
                    break;
                default:
                    // 未知消息类型
                    result = 1;
                    break;
            }

            // Reached only when the switch finishes without a JSONException. For example,
            // {"msgType":"FbShare"} yields {"result":0,"msgType":"FbShare"}.
            resultMessage.put("result", result);
            resultMessage.put("msgType", type);

        } catch (JSONException e) {
            Log.e("error==", e.getMessage());
            e.printStackTrace();
        }

        return resultMessage;
    }

    /**
     * 初始化
     */
    public static void sdk_init() {
        // Forwards the static result and errCode fields as they stand. No SDK initialization call
        // happens here, only the device and package report.
        initToClient(result, errCode);
    }

    /*
     * js初始化
     * */
    private static void initToClient(int result, int errCode) {
        // A null device id is only logged. In org.json, put with a null value removes the key, so
        // the reply then has no deviceId entry at all rather than a null one.
        String deviceId = getDeviceId();
        if (deviceId == null) {
            Log.e("initToClient", "initToClient getDevicgetDeviceIdeId error");
        }
        WifiManager wifiMan = (WifiManager) mMainActivity.getSystemService(Context.WIFI_SERVICE);
        // The MAC from the current Wi-Fi connection is sent as returned. If it is null, the mac
        // key is dropped in the same way as deviceId.
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String macAddr = wifiInfo.getMacAddress();
        String model = Build.MODEL;
        String systemVersion = Build.VERSION.RELEASE;
        // Both config values must parse as integers. A non-numeric value throws
        // NumberFormatException, which nothing here catches, so the init reply is never sent.
        int localAppVersionCode = Integer.parseInt(NativeMgr.getStringSaveOrConfig("appVercode"));
        int lastUpdateVerCode = Integer.parseInt(NativeMgr.getStringSaveOrConfig("lastUpdateVerCode"));
        String channelId = getChannelId();
        String cmbiChannelId = getCmbiChannelId();
        // Several fields carry constant values, such as channelCode 0, errMsg "" and isHaveAd "0",
        // and the client receives them exactly as written.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("msgType", "init");
            jsonObject.put("result", result); /*0初始化成功，1失败*/
            jsonObject.put("errCode", errCode); /*渠道错误状态码*/
            jsonObject.put("channelId", channelId); /*渠道Id*/
            jsonObject.put("channelCode", 0); /*统计渠道号*/
            jsonObject.put("channelName", 0); /*统计渠道名，用于游戏上报角色*/
            jsonObject.put("errMsg", ""); /*错误描述，无则为空*/
            jsonObject.put("cmbiChannelId", cmbiChannelId);/*element 渠道*/
            jsonObject.put("mac", macAddr); /*mac*/
            jsonObject.put("deviceId", deviceId); /*设备Id*/
            jsonObject.put("model", model); /*设备型号*/
            jsonObject.put("systemVersion", systemVersion); /*系统版本：6.0*/
            jsonObject.put("lastUpdateVerCode", lastUpdateVerCode); /*最新渠道包版本号*/
            jsonObject.put("localAppVersionCode", localAppVersionCode); /*本地APP渠道包版本号*/
            jsonObject.put("engineVersion", "2.8.0beta"); //引擎版本
            jsonObject.put("isHaveAd", "0");
            jsonObject.put("isServer", "0"); /*0对内，1对外*/
            jsonObject.put("isExitGame", "0"); /*0是，1否*/
            jsonObject.put("country", getCountryZipCode()); /*国家*/
            jsonObject.put("sdkVersion", getSdkVersion());

            // The package lookup has its own catch. A failure there drops only packageName,
            // versionCode and versionName, and the fields already put are still sent.
            try {
                PackageInfo packageInfo = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0);
                String packName = packageInfo.packageName;
                int versionCode = packageInfo.versionCode;
                String versionName = packageInfo.versionName;

                jsonObject.put("packageName", packName);
                // versionCode is sent as a string, while localAppVersionCode and lastUpdateVerCode
                // are sent as ints.
                jsonObject.put("versionCode", String.valueOf(versionCode));
                jsonObject.put("versionName", versionName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if a JSONException stopped the build partway. In that case the client gets
        // only the fields put before the failure.
        JSClientMessage.sendMessageToNativeByObj(jsonObject);
    }

    /**
     * 登录
     */
    public static void sdk_login() {

        // Asks the platform for the account id and session id. The answer arrives asynchronously
        // on one of the two callbacks below.
        CYISDKPlatform.getInstance().getCYSID(mMainActivity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                try {
                    // The success payload must carry cyid and cysid. If either is missing, the
                    // JSONException is logged and no login message reaches the client.
                    JSONObject jsonObject = new JSONObject(msg);
                    String cyid = jsonObject.getString("cyid");
                    String cysid = jsonObject.getString("cysid");
                    // Stored before replying so that later switch comparisons and support metadata
                    // see this account.
                    uid = cyid;
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("uid", cyid);
                    // The constant 0 fields give this message the same shape as the switch-account
                    // reply, which differs only in isSwitchAccount, isCurAccount and msgType.
                    jsonObject1.put("username", 0);
                    jsonObject1.put("sign", cysid);
                    jsonObject1.put("timeStamp", 0);
                    jsonObject1.put("chanelId", getChannelId());
                    jsonObject1.put("isSwitchAccount", 0);
                    jsonObject1.put("isWxLogin", 0);
                    jsonObject1.put("result", 0);
                    jsonObject1.put("errMsg", 0);
                    jsonObject1.put("msgType", "login");

                    JSClientMessage.sendMessageToNativeByObj(jsonObject1);
                    Log.e("uid", cyid);
                    // Starts both goods fetches right after login so the cache is ready for
                    // purchases. Both calls are asynchronous and may finish after the client has
                    // already acted.
                    sdk_getGoodsList();
                    sdk_getLocalGoodsList();
                } catch (JSONException e) {
                    Log.e("sdk_login", "error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ISDKException e) {
                Log.e("sdk_login", String.valueOf(e.getErrCode()));
                JSONObject jsonObject = new JSONObject();
                try {
                    // The platform error code is passed through as result, so result carries the
                    // code itself rather than a 0 or 1 flag.
                    jsonObject.put("result", e.getErrCode());
                    jsonObject.put("msgType", "login");
                    // On code 900 the stored token is cleared before the failure is reported.
                    if (e.getErrCode() == 900) {
                        sdk_cleanToken();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                JSClientMessage.sendMessageToNativeByObj(jsonObject);
            }
        });
    }

    /**
     * 添加新账号
     */
    public static void sdk_getNewAccount() {
        // Creates an additional account. On success it is reported exactly like a switch,
        // including the isCurAccount comparison against uid. On error nothing is sent back.
        CYISDKPlatform.getInstance().getNewAccount(mMainActivity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String cyid = jsonObject.getString("cyid");
                    String cysid = jsonObject.getString("cysid");
                    sendSwitchAccountToClient(cyid, cysid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ISDKException e) {

            }
        });
    }

    /**
     * 绑定账号
     * accountType， facebook： facebook, google: google ,email: email
     */
    public static void sdk_bindAccount(JSONObject jsonObject) {
        try {
            // An unknown type falls through the switch with no call and no reply. A missing
            // bindAccountType is only printed as a stack trace.
            String bindAccountType = jsonObject.getString("bindAccountType");
            switch (bindAccountType) {
                case "email":
                    bindEmail();
                    break;
                case "facebook":
                    bindFacebook();
                    break;
                case "google":
                    bindGoogle();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * email 绑定账号
     */
    private static void bindEmail() {
        CYISDKPlatform.getInstance().bindEmail(mMainActivity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // result 1 with errCode 0 means bound. On failure, result is 0 and errCode carries
                // the platform code.
                sendBindAccountToClient("email", 1, 0);
            }

            @Override
            public void onError(ISDKException e) {
                sendBindAccountToClient("email", 0, e.getErrCode());
            }
        });
    }

    /**
     * facebook  绑定账号
     */
    private static void bindFacebook() {
        CYISDKPlatform.getInstance().bindFacebookAccount(mMainActivity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                Log.e("TAG", "Facebook ");
                try {
                    // name and oid are parsed and logged only. If either is absent, the successful
                    // bind is never reported to the client.
                    JSONObject jsonObject = new JSONObject(msg);
                    String nickName = jsonObject.getString("name");
                    String fbId = jsonObject.getString("oid");
                    Log.e("bindFacebook", "nickName:" + nickName);
                    Log.e("bindFacebook", "fbId:" + fbId);
                    sendBindAccountToClient("facebook", 1, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ISDKException e) {
                sendBindAccountToClient("facebook", 0, e.getErrCode());
            }
        });
    }

    /**
     * google 绑定账号
     */
    private static void bindGoogle() {
        CYISDKPlatform.getInstance().bindGoogleAccount(mMainActivity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // 校验返回数据中包含 name 与 oid
                    jsonObject.getString("name");
                    jsonObject.getString("oid");
                    // Reached only when both fields exist. Otherwise the client receives no
                    // bindAccount message at all, neither success nor failure.
                    sendBindAccountToClient("google", 1, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ISDKException e) {
                Log.e("bindGoogle_err", String.valueOf(e.getErrCode()));
                sendBindAccountToClient("google", 0, e.getErrCode());
            }
        });
    }

    /**
     * 获取绑定信息并发送给js
     */
    public static void sdk_getBindInfo() {
        CYISDKPlatform.getInstance().getBindInfo(mMainActivity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only code "0" produces a reply; any other code sends nothing.
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        // info is a JSON string nested inside the response, so it is parsed a
                        // second time.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("info"));
                        String facebookId = jsonObject1.getString("facebookId");
                        String googleId = jsonObject1.getString("googleId");
                        String email = jsonObject1.getString("email");
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("msgType", "bindInfo");
                        // org.json's getString turns a JSON null into the text "null", so an
                        // unbound id arrives as that word. facebookId "null" gives facebook 0; any
                        // other value gives 1. A missing key throws instead, and no reply is sent.
                        jsonObject2.put("facebook", !"null".equals(facebookId) ? 1 : 0); //0 未绑定 1 已绑定
                        jsonObject2.put("google", !"null".equals(googleId) ? 1 : 0); //0 未绑定 1 已绑定
                        jsonObject2.put("email", !"null".equals(email) ? 1 : 0); //0 未绑定 1 已绑定
                        // Goes out through sendMessageToClientByObj, the same path as the bind and
                        // switch replies. Login, init and chongzhi use sendMessageToNativeByObj.
                        JSClientMessage.sendMessageToClientByObj(jsonObject2);
                        Log.e("bindInfo==1", facebookId);
                        Log.e("bindInfo==2", googleId);
                        Log.e("bindInfo==3", email);
                        Log.e("bindInfo==4", String.valueOf(jsonObject2));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ISDKException e) {

            }
        });
    }

    /*
     * 发送js 绑定情况
     * @param bindType
     * @param result
     **/

    public static void sendBindAccountToClient(String bindType, int result, int errcode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bindType", bindType);
            jsonObject.put("msgType", "bindAccount");
            jsonObject.put("errCode", errcode);
            jsonObject.put("result", result);

            JSClientMessage.sendMessageToClientByObj(jsonObject);
            // Logged on success too, where errcode is 0.
            Log.e("bindError", String.valueOf(errcode));
        } catch (JSONException e) {
            Log.e("sendBindAccountToClient", "error");
        }
    }

    /**
     * Switch Account
     * accountType， facebook： facebook, google: google ,email: email
     */
    public static void sdk_switchAccount(JSONObject jsonObject) {
        try {
            // Same dispatch as sdk_bindAccount. An unrecognised switchAccountType sends nothing to
            // the client.
            String switchAccountType = jsonObject.getString("switchAccountType");
            switch (switchAccountType) {
                case "email":
                    switchEmail();
                    break;
                case "facebook":
                    switchFacebook();
                    break;
                case "google":
                    switchGoogle();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * email  切换账号
     */
    private static void switchEmail() {
        CYISDKPlatform.getInstance().switchEmailAccount(mMainActivity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("switchEmail", " suc ");
                try {
                    // A payload without cyid or cysid is logged and dropped, so the client
                    // receives neither a switch message nor an error message.
                    JSONObject jsonObject = new JSONObject(s);
                    String cyid = jsonObject.getString("cyid");
                    String cysid = jsonObject.getString("cysid");
                    sendSwitchAccountToClient(cyid, cysid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ISDKException e) {
                // Errors go out as a separate "switchAccountError" message that carries only
                // errCode.
                sendSwitchAccountErrorToClient(e.getErrCode());
                Log.e("switchEmail", " error :" + e.getErrCode());
            }
        });
    }

    /**
     * facebook  切换账号
     */
    private static void switchFacebook() {
        CYISDKPlatform.getInstance().switchFacebookAccount(mMainActivity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("switchFacebookAccount", " suc");
                try {
                    // Parsed the same way as in switchEmail: both cyid and cysid are required for
                    // any reply.
                    JSONObject jsonObject = new JSONObject(s);
                    String cyid = jsonObject.getString("cyid");
                    String cysid = jsonObject.getString("cysid");
                    sendSwitchAccountToClient(cyid, cysid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ISDKException e) {
                sendSwitchAccountErrorToClient(e.getErrCode());
                Log.e("switchFacebookAccount", " error :" + e.getErrCode());
            }
        });
    }

    /**
     * google   切换账号
     */
    private static void switchGoogle() {
        CYISDKPlatform.getInstance().switchGoogleAccount(mMainActivity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("switchGoogle", " suc ");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String cyid = jsonObject.getString("cyid");
                    String cysid = jsonObject.getString("cysid");
                    sendSwitchAccountToClient(cyid, cysid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ISDKException e) {
                sendSwitchAccountErrorToClient(e.getErrCode());
                Log.e("switchGoogle", " error :" + e.getErrCode());
            }
        });
    }

    /**
     * Mirrors the login reply, but sets isSwitchAccount to 1 and msgType to "switchAccount", and
     * adds isCurAccount.
     */
    private static void sendSwitchAccountToClient(String cyid, String cysid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", cyid);
            jsonObject.put("username", 0);
            jsonObject.put("sign", cysid);
            jsonObject.put("timeStamp", 0);
            jsonObject.put("chanelId", getChannelId());
            jsonObject.put("isSwitchAccount", 1);
            jsonObject.put("isWxLogin", 0);
            jsonObject.put("result", 0);
            jsonObject.put("errMsg", 0);
            // Compares before overwriting uid. With uid "A", switching to "A" gives 1 and
            // switching to "B" gives 0, after which uid becomes "B". Before any login uid is
            // null, which gives 0.
            int isCurrent = cyid.equals(uid) ? 1 : 0;
            jsonObject.put("isCurAccount", isCurrent);
            // Updated before the message is sent, so support metadata built later uses the new
            // account.
            uid = cyid;
            jsonObject.put("msgType", "switchAccount");

            JSClientMessage.sendMessageToClientByObj(jsonObject);
        } catch (JSONException e) {
            Log.e("sendSwitchAccount", "error");
        }
    }

    private static void sendSwitchAccountErrorToClient(int errCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errCode", errCode);
            jsonObject.put("msgType", "switchAccountError");
            JSClientMessage.sendMessageToClientByObj(jsonObject);
        } catch (JSONException e) {
            Log.e("SwitchAccountError", "error");
        }
    }

    /**
     * 清理Token
     */
    private static void sdk_cleanToken() {
        Log.e("sdk_cleanToken", "sdk_cleanToken=======");
        // Reached from the login error path when the platform code is 900.
        CYISDKPlatform.getInstance().cleanToken(mMainActivity);
    }

    /**
     * 获取商品列表
     */
    public static void sdk_getGoodsList() {
        // Fetches only when the cache is null or empty. Once filled, the list is reused, so
        // repeated logins do not refresh it.
        if (goodsEntityList == null || goodsEntityList.size() == 0) {
            String channelId = getChannelId();
            CYISDKPlatform.getInstance().getGoodsList(mMainActivity, channelId, new ISDKCallback<String>() {
                @Override
                public void onSuccess(String msg) {
                    // Gson maps the JSON array onto GoodsEntity objects through the TypeToken. The
                    // whole list is replaced, not merged.
                    goodsEntityList = new Gson().fromJson(msg, new TypeToken<List<GoodsEntity>>() {
                    }.getType());
                    Log.e("sdk_getGoodsList", msg);
                    Log.e("sdk_getGoodsList", String.valueOf(goodsEntityList.size()));
                    Log.e("sdk_getGoodsLi st", String.valueOf(goodsEntityList));
                }

                @Override
                public void onError(ISDKException e) {
                    Log.e("sdk_getGoodsList", String.valueOf(e.getErrCode()));
                }
            });
        }
    }

    /*
     * 充值
     * */
    public static void sdk_pay(JSONObject jsonObject) {

        // Defaults for absent fields. The reads stop at the first missing key, so, for example, a
        // missing roleName leaves roleName, productId and orderId at "".
        int serverId = 0;
        String roleId = "";
        String roleName = "";
        String productId = "";
        String orderId = "";

        try {
            serverId = jsonObject.getInt("serverId");
            roleId = jsonObject.getString("roleId");
            roleName = jsonObject.getString("roleName");
            productId = jsonObject.getString("productId");
            orderId = jsonObject.getString("outOrderid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        // groupId is the server id as text, so serverId 3 becomes "3". The client's outOrderid
        // travels as pushInfo.
        bundle.putString("groupId", String.valueOf(serverId));
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("pushInfo", orderId);

        GoodsEntity goodsEntity = null;


        // Linear search for the first entry whose register id equals productId. If the cache is
        // null, empty or has no match, the method logs and returns, and the client receives no
        // chongzhi message.
        if (goodsEntityList != null && goodsEntityList.size() != 0) {
            for (int i = 0; i < goodsEntityList.size(); i++) {
                GoodsEntity temp = goodsEntityList.get(i);
                // equals is called on the cached register id, so every entry checked needs a
                // non-null id.
                if (temp.getGoods_register_id().equals(productId)) {
                    Log.e("PayErrpr", String.valueOf(temp));
                    goodsEntity = temp;
                    break;
                }
            }
            if (goodsEntity == null) {
                Log.e("PayErrpr", "goodsEntity is null");
                return;
            }
        } else {
            Log.e("PayErrpr", "goodsEntityList is null");
            return;
        }
        bundle.putString("goodsId", goodsEntity.getGoods_id());
        bundle.putString("goodsRegistId", goodsEntity.getGoods_register_id());
        bundle.putString("goodsName", goodsEntity.getGoods_name());
        bundle.putString("goodsDesc", goodsEntity.getGoods_describe());
        bundle.putString("goodsPrice", goodsEntity.getGoods_price());
        bundle.putString("goodsNum", goodsEntity.getGoods_number());
        // goodsType is put as an int; every other goods value is a string taken from the entity.
        bundle.putInt("goodsType", goodsEntity.getType());
        Log.e("bundle", String.valueOf(bundle));
        CYISDKPlatform.getInstance().pay(mMainActivity, bundle, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                Log.d("NativeSdk_haiwai", "pay succeed");
                // chongzhi replies use result 0 for success and 1 for failure.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msgType", "chongzhi");
                    jsonObject.put("result", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSClientMessage.sendMessageToNativeByObj(jsonObject);

            }

            @Override
            public void onError(ISDKException e) {
                Log.d("NativeSdk_haiwai", "pay error");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msgType", "chongzhi");
                    jsonObject.put("result", 1);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                JSClientMessage.sendMessageToNativeByObj(jsonObject);
            }
        });

    }

    /*
     * 拉取热更新
     * */
    public static void sdk_patch() {
        // The patch outcome is only logged; the client gets no message either way.
        CYISDKPlatform.getInstance().patch(mMainActivity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                Log.e("patch_1", "success:" + msg);
            }

            @Override
            public void onError(ISDKException e) {
                Log.e("patch_2", String.valueOf(e.getErrCode()));
            }
        });


    }

    public static void sdk_FbInvite(JSONObject jsonObject) throws JSONException {
        // A missing message field throws JSONException out of this method. receiveClientMsg
        // catches it, returns an empty reply and never reaches the SDK call.
        String message = jsonObject.getString("message");
        Bundle bundle = new Bundle();
        bundle.putString("facebook_invite_message", message);
        CYISDKPlatform.getInstance().FbInvite(mMainActivity, bundle, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("FbInvite_success", s);
            }

            @Override
            public void onError(ISDKException e) {
                Log.e("FbInvite_error1", String.valueOf(e.getErrCode()));
                Log.e("FbInvite_error2", e.getMessage());
            }
        });
    }

    /*
     *   @param imageUrl 分享图片地址
     *   @param contentTitle 关联主页标题
     *   @param contentDescription 关联主页描述
     *   @param contentUrl     返回url
     *   @param imgSrc   图片分享原图
     *   @param locationid 分享所用的位置id
     * */
    public static void sdk_FbShare() {
        // The share content is fixed here and not taken from the client message.
        String imageUrl = "http://images.game-share.example/pic/1.png";
        String contentTitle = "MAI! MAI! MAI!";
        String contentDescription = "Show me the money!";
        String contentUrl = "http://www.game-studio.example";
        // Reads an image packaged as a class-path resource. getResourceAsStream returns null when
        // it is absent, and that value is passed on as is.
        InputStream imgSrc = mMainActivity.getClass().getResourceAsStream("/res/drawable/d.jpg");
        String locationid = "bi ";

        Bundle bundle = new Bundle();
        bundle.putString("facebook_share_image_url", imageUrl);
        bundle.putString("facebook_share_content_title", contentTitle);
        bundle.putString("facebook_share_content_description", contentDescription);
        bundle.putString("facebook_share_content_url", contentUrl);
        bundle.putString("locationid", locationid);
        CYISDKPlatform.getInstance().FbShare(mMainActivity, bundle, imgSrc, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // FbShare reports result 1 for success and 0 for failure, the reverse of the
                // chongzhi convention.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", 1);
                    jsonObject.put("msgType", "FbShare");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSClientMessage.sendMessageToClientByObj(jsonObject);

            }

            @Override
            public void onError(ISDKException e) {

                Log.e("sdk_FbShare", e.getErrCode() + "_" + e.getMessage());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", 0);
                    jsonObject.put("msgType", "FbShare");
                } catch (JSONException e1) {
                    e.printStackTrace();
                }
                JSClientMessage.sendMessageToClientByObj(jsonObject);
            }
        });
    }

    /*
     * 获取好友列表
     * */
    public static void sdk_getFacebookFriends() {

        CYISDKPlatform.getInstance().getFacebookFriends(mMainActivity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String friends) {
                // The friend list is only logged and not forwarded to the client.
                Log.e("getFacebookFriends", friends);
            }

            @Override
            public void onError(ISDKException e) {
                // Only error 90003 is inspected: its message is parsed as JSON, and a status of
                // -1003 shows a long toast. Other errors, or a message that is not JSON, produce
                // nothing for the client.
                if (e != null) {
                    if (e.getErrCode() == 90003) {
                        try {
                            JSONObject json = new JSONObject(e.getMessage());
                            if (json.getInt("status") == -1003) {
                                Toast.makeText(mMainActivity, ":", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /*
     * 跳转到google play 应用页面评分
     * */
    public static void sdk_goToRate() {
        // The rating calls send no callback and no reply to the client.
        CYISDKPlatform.getInstance().goToRate(mMainActivity);
    }

    /*
     * 跳转到google play 应用页面评分（带对话框）
     * */
    public static void sdk_goToRateWithDialog() {
        CYISDKPlatform.getInstance().goToRateWithDialog(mMainActivity);
    }


    /*
     * 获取点击次数，配合dialog使用
     * */
    public static void sdk_getRateTimes(int i) {
        // Reads both counters whatever the argument is, and only logs them. Nothing is returned or
        // sent.
        int timesOK;
        int timesCANCEL;
        timesOK = CYISDKPlatform.getInstance().getRateTimes(mMainActivity, KEY_RATEOK);
        timesCANCEL = CYISDKPlatform.getInstance().getRateTimes(mMainActivity, KEY_RATECANCEL);
        Log.e("getRateTimes", "timesOK" + timesOK);
        Log.e("getRateTimes", "timesCANCLE" + timesCANCEL);
    }

    /*
     * 初始化广告方法
     * */
    public static void sdk_initIronSource(JSONObject jsonObject) throws JSONException {
        // Validation runs before the keys are read, so it happens even when the message then fails
        // for a missing appKey.
        IntegrationHelper.validateIntegration(mMainActivity);
        String appKey = jsonObject.getString("appKey");
        String fallbackUserId = jsonObject.getString("fallbackUserId");
        Log.e("initIronSource", "appKey:" + appKey);
        Log.e("initIronSource", "fallbackUserId:" + fallbackUserId);
        ((MainActivity) mMainActivity).startIronSourceInitTask(appKey, fallbackUserId);
        // The metadata and adapter debug flags are set only after startIronSourceInitTask has been
        // given the key and user id. A missing fallbackUserId throws before either step.
        IronSource.setMetaData("AdMob_TFUA", "true");
        IronSource.setMetaData("AppLovin_AgeRestrictedUser", "true");
        IronSource.setAdaptersDebug(true);
        IronSource.setMetaData("Facebook_IS_CacheFlag", "ALL");
    }

    /*
     * 显示广告
     * */
    public static void showAd(JSONObject jsonObject) throws JSONException {
        String placementName = jsonObject.getString("placementName");
        // Neither branch sends a reply. An unavailable video is only logged.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(placementName);

        } else {
            Log.e("IronSource", "isRewardedVideoAvailable is false");
        }

    }

    /*
     * 打印游戏事件log
     *
     * */
    public static void sdk_printGameEventLog(JSONObject jsonObject) throws JSONException {
        String eventCode = jsonObject.getString("eventCode");
        Log.e("printGameEventLog", "eventCode:" + eventCode);
        // The event code goes straight to the platform logger, with no reply.
        CYISDKPlatform.getInstance().printGameEventLog(mMainActivity, eventCode);

    }

    public static void sdk_requestSDCardPermission() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "获取权限申请");                          //非必填
        bundle.putString("leftButton", "退出");                            //非必填
        bundle.putString("msg", "保障您的账号安全，请允许我们获取您的SD卡权限，请打开设备设置界面->HEROES THRONE APP->开启SD卡权限。"); //设备未开起对应权限，需要弹框提醒的文案，必填
        bundle.putString("rightButton", "设置");
        bundle.putString("rightToAuthMsg", "为保障您的账号安全，请允许我们获取您的SD卡权限。");    //如果是想用代码弹出申请权限弹框，告诉用户的文案，必填
        bundle.putString("rightToAuthButton", "去授权");
        // No msgType in receiveClientMsg dispatches here. On denial it pushes an init message with
        // result 1; on grant it only logs and shows a toast, so the client hears nothing.
        ISDKPermissionManager.getInstance().requestSDCardPermission(mMainActivity, bundle, new PermissionCallback() {
            @Override
            public void success() {
                Log.e("TAG", "获取权限成功");
                Toast.makeText(mMainActivity, "Game Start", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", 1);
                    jsonObject.put("msgType", "init");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSClientMessage.sendMessageToClientByObj(jsonObject);
            }
        });
    }

    public static void sdk_getLocalGoodsList() {
        CYISDKPlatform.getInstance().getLocalGoodsList(mMainActivity, getChannelId(), new ISDKCallback<String>() {
            @Override
            public void onSuccess(String list) {

                Log.e("getLocalGoodsList", list);
                try {
                    // Rebuilds each item with only productId, price and currency (renamed from
                    // price_currency_code). One item missing any of these aborts the whole reply.
                    JSONArray jsonArray = new JSONArray();
                    JSONArray jsonArray1 = new JSONArray(list);
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        String productId = jsonObject1.getString("productId");
                        String price = jsonObject1.getString("price");
                        String price_currency_code = jsonObject1.getString("price_currency_code");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("productId", productId);
                        jsonObject.put("price", price);
                        jsonObject.put("currency", price_currency_code);
                        jsonArray.put(jsonObject);
                    }
                    //list包含用户已购买但未消耗的商品productId
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msgType", "getLocalGoodsList");
                    // Here result holds the array itself, not a status code. For example,
                    // [{"productId":"p1","price":"0.99","price_currency_code":"USD"}] becomes
                    // result [{"productId":"p1","price":"0.99","currency":"USD"}].
                    jsonObject.put("result", jsonArray);
                    JSClientMessage.sendMessageToClientByObj(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ISDKException e) {
                Log.e("getLocalGoodsList", e.getErrCode() + "_" + e.getMessage());
            }
        });
    }

    public static void sdk_getLocalGoodsWithRegistID() {
        // Collects every cached register id. Before the goods list has been fetched the cache is
        // null and the list stays empty.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; goodsEntityList != null && i < goodsEntityList.size(); i++) {
            list.add(goodsEntityList.get(i).getGoods_register_id());
        }
        CYISDKPlatform.getInstance().getLocalGoodsWithRegistID(mMainActivity, list, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                Log.e("LocalGoodsWithRegistID", msg);
            }

            @Override
            public void onError(ISDKException e) {
                Log.e("LocalGoodsWithRegistID", e.getErrCode() + "_" + e.getMessage());
            }
        });
    }

    /**
     * 查询游戏已经具有的订阅类items, 如果serverID未登录, CP可以不调用
     */
    public static void sdk_getSubItemsWithRegistID() {

        // Same id collection as sdk_getLocalGoodsWithRegistID. The platform's answer is only
        // logged.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; goodsEntityList != null && i < goodsEntityList.size(); i++) {
            list.add(goodsEntityList.get(i).getGoods_register_id());
        }
        CYISDKPlatform.getInstance().getSubItemsWithRegistID(mMainActivity, list, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                Log.e("SubItemsWithRegistID", msg);
            }

            @Override
            public void onError(ISDKException e) {
                Log.e("SubItemsWithRegistID", e.getErrCode() + "_" + e.getMessage());
            }
        });
    }

    public static void openService() {
        ELvaChatServiceSdk.showElva(uid, uid, "", "1", new HashMap<String, Object>());
    }

    public static void sdk_adjustEvent(JSONObject jsonObject) throws JSONException {
        // All five keys are required. Even otherKey and otherValue must be present, though an
        // otherKey of "" or "null" is then skipped by checkString.
        String key = jsonObject.getString("key");
        double money = jsonObject.getDouble("money");
        String cur = jsonObject.getString("currency");
        String other_key = jsonObject.getString("otherKey");
        String other_val = jsonObject.getString("otherValue");
        Log.e("adjustEvent", key);
        AdjustEvent adjustEvent = new AdjustEvent(key);
        String deviceId = getDeviceId();
        if (deviceId == null) {
            Log.e("adjustInit", "sdk_adjustEvent getDeviceId error");
        }
        // deviceId may be null here when getDeviceId found no usable id.
        adjustEvent.addCallbackParameter("customer_user_id", deviceId);
        // Revenue is set only for positive amounts. money 0.99 with currency "USD" sets revenue;
        // money 0 tracks the event without it.
        if (money > 0) {
            adjustEvent.setRevenue(money, cur);
        }
        if (checkString(other_key)) {
            adjustEvent.addCallbackParameter(other_key, other_val);
        }
        // Tracked immediately; nothing is sent back to the client.
        Adjust.trackEvent(adjustEvent);
    }

    public static void sdk_setAIHelpInfo(JSONObject jsonObject) {
        try {
            // Every key is read before the first setter runs, so a missing key means none of the
            // five values is applied.
            String name = jsonObject.getString("name");
            String userName = jsonObject.getString("userName");
            String userId = jsonObject.getString("userId");
            String serverId = jsonObject.getString("serverId");
            String SDKLanguage = jsonObject.getString("SDKLanguage");
            Log.e("SDKLanguage", SDKLanguage);
            ELvaChatServiceSdk.setName(name);
            ELvaChatServiceSdk.setUserName(userName);
            ELvaChatServiceSdk.setUserId(userId);
            ELvaChatServiceSdk.setServerId(serverId);
            ELvaChatServiceSdk.setSDKLanguage(SDKLanguage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void sdk_showElvaOP() {
    }

    public static void sdk_showSingleFAQ() {
    }

    public static void sdk_showFAQSection() {
    }

    public static void sdk_showFAQs(JSONObject jsonObject) throws JSONException {
        String playerUid = jsonObject.getString("playerUid");
        String serverId = jsonObject.getString("serverId");
        String vip_level = jsonObject.getString("vip");
        String tracked_charged = jsonObject.getString("tracked_charged");
        String character_level = jsonObject.getString("character_level");

        // The outer map carries the display flags. elva-custom-metadata holds the tags (vip first,
        // then serverId), the role id from playerUid and the account id.
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, Object> custom_data_map = new HashMap<>();
        List<String> elva_tags = new ArrayList<>();
        elva_tags.add(vip_level);
        elva_tags.add(serverId);
        custom_data_map.put("elva-tags", elva_tags);
        custom_data_map.put("role_id", playerUid);
        custom_data_map.put("tracked_charged", tracked_charged);
        custom_data_map.put("character_level", character_level);
        // This is the static account id from login or switch, not the client's playerUid.
        custom_data_map.put("uid", uid);

        map.put("elva-custom-metadata", custom_data_map);
        // Both flags are always "1" for the FAQ view.
        map.put("showContactButtonFlag", "1");
        map.put("showConversationFlag", "1");

        ELvaChatServiceSdk.showFAQs(map);
    }

    public static void sdk_showConversation() {
    }

    public static void sdk_showElva(JSONObject jsonObject) throws JSONException {
        String playerName = jsonObject.getString("playerName");
        // uid below is the login account id; role_id takes the client's playerUid.
        String playerUid = jsonObject.getString("playerUid");
        String serverId = jsonObject.getString("serverId");
        String showConversationFlag = jsonObject.getString("showConversationFlag");
        //0 未充值,:1,2,3 vip 等级
        String vip_level = jsonObject.getString("vip");
        //0 表示未充值 1 表示充值
        String tracked_charged = jsonObject.getString("tracked_charged");
        //等级
        String character_level = jsonObject.getString("character_level");
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, Object> custom_data_map = new HashMap<>();
        List<String> elva_tags = new ArrayList<>();
        elva_tags.add(vip_level);
        elva_tags.add(serverId);
        custom_data_map.put("elva-tags", elva_tags);
        custom_data_map.put("role_id", playerUid);
        custom_data_map.put("tracked_charged", tracked_charged);
        custom_data_map.put("character_level", character_level);
        custom_data_map.put("uid", uid);
        custom_data_map.put("serverId", serverId);

        map.put("elva-custom-metadata", custom_data_map);
        // playerName, playerUid, serverId and showConversationFlag are passed as separate
        // arguments as well as inside the metadata.
        ELvaChatServiceSdk.showElva(playerName, playerUid, serverId, showConversationFlag, map);
    }

    /**
     * 获取设备id
     */
    public static String getDeviceId() {
        // Returns null when the platform id is null, blank or the text "null", so callers need
        // only a null check.
        String deviceId = CYISDKPlatform.getInstance().getDeviceId(mMainActivity);
        if (!checkString(deviceId)) {
            deviceId = null;
        }
        return deviceId;
    }

    /**
     * 获取渠道id
     */
    public static String getChannelId() {
        // Used by init, login, switch and both goods-list fetches, so all of them report the same
        // platform channel.
        return CYISDKPlatform.getInstance().getChannelId();
    }

    /**
     * 获取渠道id cmbi
     */
    public static String getCmbiChannelId() {
        // Reported only at init, as cmbiChannelId.
        return CYISDKPlatform.getInstance().getMediaChannelId();
    }

    public static String getSdkVersion() {
        return CYISDKPlatform.getInstance().getSDKVersion();
    }

    /**
     * 获取国家信息
     */
    public static String getCountryZipCode() {
        // Returns the region part of the configuration locale, such as "US" for en_US, not a
        // postal code.
        return mMainActivity.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * 字符串检测
     */
    public static boolean checkString(final String str) {
        boolean flag = false;
        // Rejects null, whitespace-only strings and the exact lowercase text "null". For example,
        // " " and "null" give false, while "NULL" and "abc" give true.
        if (str != null && str.trim().length() != 0 && !str.equals("null")) {
            flag = true;
        }
        return flag;
    }


}
