/*
 * Dispatches JSON messages from the game layer to Android actions and answers each with a JSON
 * object. receiveClientMsg reads msgType and calls one of the static helpers. It fills the reply
 * with any result values plus result 0 and the echoed msgType, and hands unknown types to
 * NativeSdk. Every helper goes through the static mMainActivity, so it must be set before the
 * first message arrives. Key-value storage shares one private preferences file. Notch detection
 * tries per-manufacturer probes before falling back to the platform cutout API.
 */
package demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import java.lang.reflect.Method;

import layaair.game.config.config;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeMgr {
    /**
     * Host activity used by every helper for intents, system services, preferences and toasts; no
     * helper checks it for null, so it must be assigned before any call.
     */
    public static Activity mMainActivity;

    /**
     *  接收游戏发来的消息
     * @param msgStr 消息内容  json格式
     */
    public static JSONObject receiveClientMsg(String msgStr) {
        // Built before parsing so that a JSON failure still returns an object; on a bad message or
        // a missing required field the reply comes back without result and msgType, which lets
        // callers tell failure from success.
        JSONObject jsObj = new JSONObject();
        try {
            // 将json字符串转为json对象
            JSONObject msg = new JSONObject(msgStr);
            // 取出msgType字段的值
            String msgType = msg.getString("msgType");
            Log.d("NativeMgr", "java: " + msgType);

            // 根据msgType的值，执行不同的操作
            switch (msgType) {
                case "openUrl": {
                    String url = msg.getString("url");
                    openUrl(url);
                    break;
                }
                case "openUrl2": {
                    String url = msg.getString("url");
                    openUrl2(url);
                    break;
                }
                case "copyContent": {
                    String content = msg.getString("content");
                    copyContent(content);
                    break;
                }
                case "setItemLocal": {
                    String key = msg.getString("key");
                    String value = msg.getString("value");
                    setItemLocal(key, value);
                    break;
                }
                case "getItemLocal": {
                    String key = msg.getString("key");
                    String value = getItemLocal(key);
                    jsObj.put("value", value);
                    break;
                }
                case "isLiuhai": {
                    int res = hasNotchInScreen(mMainActivity);
                    jsObj.put("liuhaiType", res);
                    break;
                }
                case "getSysInfo": {
                    getSysInfo(mMainActivity, jsObj);
                    break;
                }
                case "restart": {
                    restart();
                    break;
                }
                case "exit": {
                    exit();
                    break;
                }
                case "showTip": {
                    String tip = msg.getString("tip");
                    showTip(tip);
                    break;
                }
                default:
                    // Unknown types skip the shared result and msgType fields; NativeSdk's object
                    // is returned exactly as it builds it.
                    return NativeSdk.receiveClientMsg(msgStr);
            }
            // Reached only after a handled case; for example {"msgType":"isLiuhai"} yields
            // liuhaiType plus result 0 and msgType isLiuhai.
            jsObj.put("result", 0);
            jsObj.put("msgType", msgType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 返回json对象
        return jsObj;
    }

    public static void openUrl(String url) {
        Uri urlUri = Uri.parse(url);
        // Starts the VIEW intent directly; if no app handles the URI the platform throws
        // ActivityNotFoundException, which the JSONException catch above does not cover.
        mMainActivity.startActivity(new Intent(Intent.ACTION_VIEW, urlUri));
        Log.d("NativeMgr", ">>>openUrl");
    }

    public static void openUrl2(String url) {
        Uri urlUri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, urlUri);
        // When some app can handle the URI a chooser titled please is shown, otherwise the bare
        // intent is started.
        if (intent.resolveActivity(mMainActivity.getPackageManager()) != null) {
            Log.d("NativeMgr", "componentName = " + intent.resolveActivity(mMainActivity.getPackageManager()).getClassName());
            mMainActivity.startActivity(Intent.createChooser(intent, "please"));
        } else {
            mMainActivity.startActivity(intent);
        }
        Log.d("NativeMgr", ">>>openUrl");
    }

    public static void copyContent(String content) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData clipData = ClipData.newPlainText("Label", content);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(clipData);
    }

    public static void setItemLocal(String key, String value) {
        // Reads and writes share the private user_info file; commit writes synchronously, so a
        // getItemLocal right after sees the new value.
        SharedPreferences preferences = mMainActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE); // user_info：存储文件名
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getItemLocal(String key) {
        SharedPreferences read = mMainActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Missing keys read as an empty string rather than null, which the emptiness checks in
        // getStringSaveOrConfig rely on.
        return read.getString(key, "");
    }

    /**
     * A saved value wins; an empty saved value counts as missing and falls through to the config
     * property, and a null from config becomes an empty string. With nothing saved and no config
     * entry, the result is an empty string.
     */
    public static String getStringSaveOrConfig(String key) {
        String value = getItemLocal(key);
        if (value.isEmpty()) {
            value = config.GetInstance().getProperty(key, "");
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Same lookup order, but defVal is config's fallback, so an empty saved value with no config
     * entry yields defVal.
     */
    public static String getStringSaveOrConfig(String key, String defVal) {
        String value = getItemLocal(key);
        if (value.isEmpty()) {
            value = config.GetInstance().getProperty(key, defVal);
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    public static void getSysInfo(Activity mainActivity, JSONObject jsObj) {
        try {
            // Adds the SDK level, the status bar height in pixels and the manufacturer string to
            // the caller's reply object.
            jsObj.put("androidVersion", Build.VERSION.SDK_INT);
            jsObj.put("barHeight", getBarHeight(mainActivity));
            jsObj.put("manufacturer", Build.MANUFACTURER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int hasNotchInScreen(Activity mainActivity) {
        // Codes used by every probe: 1 notch present, 0 absent, -1 unknown.
        int result = -1;
        Log.d("NativeMgr", "hasNotchInScreen");
        String manufacturer = Build.MANUFACTURER;
        Log.d("NativeMgr", manufacturer);
        Log.d("NativeMgr", "hasNotchInScreen 4");
        // Chooses a probe by case-insensitive manufacturer match; makers with no probe leave
        // result at -1.
        if (!manufacturer.isEmpty()) {
            if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                result = hasNotchHw(mainActivity);
            }
            else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                result = hasNotchXiaoMi(mainActivity);
            }
            else if (manufacturer.equalsIgnoreCase("oppo")) {
                result = hasNotchOPPO(mainActivity);
            }
            else if (manufacturer.equalsIgnoreCase("vivo")) {
                result = hasNotchVIVO(mainActivity);
            }
            else if (manufacturer.equalsIgnoreCase("samsung")) {
                //三星刘海判断
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // This probe runs only on API 26 and above; below that result stays -1.
                    result = getSamsungCutOutInfo(mainActivity);
                }
            }
        }

        // Only a positive manufacturer answer is kept; 0 or -1 defer to the platform check, which
        // can itself return -1. For example, a probe answer of 0 on API 30 with a cutout reported
        // returns 1.
        if (result != 1) {
            // 针对Android P以支持以上版本使用原生Api进行判断
            return isAndroidP(mainActivity);
        }

        return result;
    }

    //Android P 原生Api（-1：未判断， 0：无， 1：有）
    private static int isAndroidP(Activity activity) {
        Log.d("isAndroidP", "1");
        int result = -1;
        View decorView = activity.getWindow().getDecorView();
        // Root insets exist only after the decor view is attached, so an early call returns -1
        // even on API 28 and above.
        if (decorView != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                // Any non-null cutout counts as a notch, whatever its size.
                result = displayCutout == null ? 0 : 1;
            }
        }
        Log.d("isAndroidP", "2");
        return result;
    }

    private static int getBarHeight(Activity mainActivity) {
        Log.d("getBarHeight", "1");
        // Looks up the platform status_bar_height dimension by name; returns 0 when no such
        // identifier exists.
        int resourceId = mainActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return mainActivity.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("getBarHeight", "2");
        return 0;
    }

    private static int hasNotchVIVO(Activity mainActivity) {
        int result = -1;
        try {
            // Loaded by reflection; any failure, including the class being absent, maps to -1.
            Class ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // The method is invoked statically, so the class object passed as receiver is ignored.
            result = (boolean) method.invoke(ftFeature, 0x00000020) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            //未知
            result = -1;
        }
        return result;
    }

    private static int hasNotchOPPO(Activity mainActivity) {
        PackageManager packageManager = mainActivity.getPackageManager();
        // A system feature check can only answer 0 or 1, never -1.
        return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism") ? 1 : 0;
    }

    private static int hasNotchXiaoMi(Activity mainActivity) {
        int result = -1;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            // Set to 0 once the class loads, but any later failure is reset to -1 by the catch.
            result = 0;
            Method method = systemProperties.getMethod("getInt", String.class, int.class);
            // Reads an integer system property with default 0; only the value 1 counts as a notch.
            result = (int) method.invoke(systemProperties, "ro.miui.notch", 0) == 1 ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            //未知
            result = -1;
        }
        return result;
    }

    private static int hasNotchHw(Activity mainActivity) {
        int res = -1;
        try {
            // Loaded through the activity's class loader; exceptions are swallowed and leave -1.
            ClassLoader cl = mainActivity.getClassLoader();
            //加载华为刘海工具类
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            //获取【hasNotchInScreen】方法
            Method getMethod = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            //调用【hasNotchInScreen】方法判断是否刘海屏（true: 刘海屏, false: 非刘海屏）
            res = (boolean)getMethod.invoke(hwNotchSizeUtil) ? 1 : 0;
        } catch (Exception e) {
        }
        return res;
    }

    public static int getSamsungCutOutInfo(Activity mainActivity) {
        int result = -1;
        try {
            //获取配置的缺陷屏信息，获取失败&空表示无缺陷屏
            Resources resources = mainActivity.getResources();
            // Reads the framework cutout spec string by name; a missing resource or empty string
            // means no cutout.
            @SuppressLint({"DiscouragedApi", "InternalInsetResource"}) int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String cutoutSpec;
            if (resourceId > 0) {
                cutoutSpec = resources.getString(resourceId);
            } else {
                cutoutSpec = null;
            }
            // Getting here means the lookup did not throw, so the answer becomes 0 or 1.
            result = 0;
            if (cutoutSpec != null && !TextUtils.isEmpty(cutoutSpec)) {
                result = 1;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void restart() {
        // The launch intent uses CLEAR_TASK and NEW_TASK and is started before the process is
        // killed, so the relaunch is already queued; System.exit runs only if killProcess has not
        // already ended the process.
        Context context = mMainActivity;
        // 获取PackageManager
        PackageManager packageManager = context.getPackageManager();

        // 创建一个新的Intent来启动应用程序
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());

        // 设置FLAG_ACTIVITY_CLEAR_TASK，表示重新启动应用程序时应该清除原有任务中的活动
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // 启动应用程序
        context.startActivity(intent);

        // 杀死当前应用程序进程
        android.os.Process.killProcess(android.os.Process.myPid());

        // 退出应用程序
        System.exit(0);
    }

    public static void exit() {
        // Ends the process at once, without finishing activities or calling lifecycle callbacks.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void showTip(String tip) {
        // Long toast shown on the host activity's context.
        Toast toast = Toast.makeText(mMainActivity, tip, Toast.LENGTH_LONG);
        toast.show();
    }
}
