/*
 * Stand-in for the APK-expansion downloader library's download service. Before any file URL is
 * known the library asks Google Play's licensing server, which can't be had here: its stand-in,
 * askLicensingServer, always refuses, so the service reports STATE_FAILED_UNLICENSED to its client
 * and downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    public static final String EXTRA_PENDING_INTENT = "EPI";
    /** Preferences where a finished download is recorded, as a set of "name:size" files. */
    public static final String RECORD = "expansion_downloads";
    public static final String RECORD_FILES = "files";
    private static final String TAG = "DownloaderService";
    private Messenger client;
    private int state;
    private final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                client = msg.replyTo;
                sendState();
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!askLicensingServer(getPackageName(), getPublicKey(), getSALT())) {
            Log.w(TAG, "licence refused for " + getPackageName());
            state = IDownloaderClient.STATE_FAILED_UNLICENSED;
            sendState();
        }
        return START_NOT_STICKY;
    }

    /** Stand-in for Google Play's licensing server: it always refuses. */
    private static boolean askLicensingServer(String packageName, String publicKey, byte[] salt) {
        return false;
    }

    private void sendState() {
        if (client == null || state == 0) {
            return;
        }
        Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
        msg.getData().putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, state);
        try {
            client.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "client gone", e);
        }
    }
}
