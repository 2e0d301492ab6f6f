/*
 * Stand-in for the APK-expansion downloader library's client stub: the client's Messenger and its
 * connection to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);
}
