/*
 * Stand-in for the APK-expansion downloader library's client marshaller: whether the service must
 * run, and the client stub that binds to it and hears its states.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.util.Collections;
import java.util.Set;

public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final String PARAM_NEW_STATE = "newState";
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws NameNotFoundException {
        // The library decides from its downloads database and a licence check and can also return
        // DOWNLOAD_REQUIRED; this stub reads only a preferences record and, without a complete
        // one, always starts the service and returns LVL_CHECK_REQUIRED.
        if (downloadRecorded(context)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass)
                .putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient));
        return LVL_CHECK_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
                                                     Class<?> serviceClass) throws NameNotFoundException {
        return startDownloadServiceIfRequired(context,
                PendingIntent.getActivity(context, 0, notificationClient, PendingIntent.FLAG_UPDATE_CURRENT), serviceClass);
    }

    /** True where the service recorded a finished download ("name:size" entries) whose files all still exist. */
    private static boolean downloadRecorded(Context context) {
        Set<String> files = context.getSharedPreferences(DownloaderService.RECORD, Context.MODE_PRIVATE)
                .getStringSet(DownloaderService.RECORD_FILES, Collections.<String>emptySet());
        for (String file : files) {
            int colon = file.lastIndexOf(':');
            if (!Helpers.doesFileExist(context, file.substring(0, colon), Long.parseLong(file.substring(colon + 1)), false)) {
                return false;
            }
        }
        return !files.isEmpty();
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only state changes reach the client here; the library's stub also passes on
                // progress messages.
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                    client.onDownloadStateChanged(msg.getData().getInt(PARAM_NEW_STATE));
                }
            }
        });
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                client.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                c.bindService(new Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE);
            }
        };
    }
}
