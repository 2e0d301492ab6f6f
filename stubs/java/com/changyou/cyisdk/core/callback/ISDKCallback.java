/*
 * Stand-in for the platform SDK's callback (the sign-in, billing and social service can't be had
 * here).
 */
package com.changyou.cyisdk.core.callback;

import com.changyou.cyisdk.core.exception.ISDKException;

public interface ISDKCallback<T> {
    void onSuccess(T result);

    void onError(ISDKException e);
}
