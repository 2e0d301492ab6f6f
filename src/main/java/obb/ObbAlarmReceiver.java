/*
 * Restarts the expansion-file download service when this broadcast arrives. The received intent is
 * passed on, so the library decides whether ObbDownloaderService must run. A failed package lookup
 * is only printed.
 */
package obb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ObbAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("onReceive","onReceive------------------------------");
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
                    intent, ObbDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
