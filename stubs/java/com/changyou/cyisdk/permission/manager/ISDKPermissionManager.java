/*
 * Stand-in for the platform SDK's permission manager: it shows no dialog and answers from whether
 * the device has granted external storage.
 */
package com.changyou.cyisdk.permission.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.changyou.cyisdk.core.callback.PermissionCallback;

public class ISDKPermissionManager {
    private static final ISDKPermissionManager instance = new ISDKPermissionManager();

    public static ISDKPermissionManager getInstance() {
        return instance;
    }

    public void requestSDCardPermission(Activity activity, Bundle texts, PermissionCallback callback) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.success();
        } else {
            callback.error();
        }
    }
}
