/*
 * The app's start. It hands itself to NativeMgr and NativeSdk, loads assets/config.ini into the
 * engine's config, starts Adjust with the app token from that file, initializes the platform SDK
 * (its outcome is what sdk_init reports) and asks for the SD-card permission. Adjust hears of
 * each resume and pause, so that it tracks sessions and events.
 */
package demo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.changyou.cyisdk.core.callback.ISDKCallback;
import com.changyou.cyisdk.core.exception.ISDKException;
import com.changyou.cyisdk.game.CYISDKPlatform;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.io.IOException;
import java.io.InputStream;

import layaair.game.config.config;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeMgr.mMainActivity = this;
        NativeSdk.mMainActivity = this;
        try (InputStream in = getAssets().open("config.ini")) {
            config.GetInstance().init(in);
        } catch (IOException e) {
            Log.e("MainActivity", "config.ini", e);
        }
        String appToken = config.GetInstance().getProperty("adjustAppToken", "");
        AdjustConfig adjustConfig = new AdjustConfig(this, appToken, AdjustConfig.ENVIRONMENT_SANDBOX);
        adjustConfig.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(adjustConfig);
        CYISDKPlatform.getInstance().init(this, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                NativeSdk.result = 0;
                NativeSdk.errCode = 0;
                NativeSdk.isInit = true;
            }

            @Override
            public void onError(ISDKException e) {
                NativeSdk.result = 1;
                NativeSdk.errCode = e.getErrCode();
                NativeSdk.isInit = false;
            }
        });
        NativeSdk.sdk_requestSDCardPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    /** Asks for the advertising id off the UI thread, then starts IronSource with it or the fallback id. */
    public void startIronSourceInitTask(final String appKey, final String fallbackUserId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String advertiserId = IronSource.getAdvertiserId(MainActivity.this);
                final String userId = TextUtils.isEmpty(advertiserId) ? fallbackUserId : advertiserId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IronSource.setUserId(userId);
                        IronSource.init(MainActivity.this, appKey);
                    }
                });
            }
        }).start();
    }

    /** Hands the device's current push token to the support chat. */
    public void retrieveCurrentToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    ELvaChatServiceSdk.setPushToken(task.getResult());
                }
            }
        });
    }
}
