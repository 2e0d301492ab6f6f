/*
 * The expansion-file download service: the library's service, given the app's licence key, a salt
 * and the alarm receiver that restarts it.
 */
package obb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloaderService extends DownloaderService {
    private static final byte[] SALT = new byte[]{
            7, -23, 61, 14, -88, 102, -5, 33, 90, -71, 18, 4, -126, 57, 29, -40, 111, -9, 66, 3
    };

    @Override
    public String getPublicKey() {
        return ObbProxy.BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ObbAlarmReceiver.class.getName();
    }
}
