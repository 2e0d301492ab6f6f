/*
 * Stand-in for the platform SDK's permission callback.
 */
package com.changyou.cyisdk.core.callback;

public interface PermissionCallback {
    void success();

    void error();
}
