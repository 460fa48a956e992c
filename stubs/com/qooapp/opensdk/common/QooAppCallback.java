/* Stand-in for QooApp's SDK (no registry serves it): see stubs/QooAppOpenSDK.java. */
package com.qooapp.opensdk.common;

public interface QooAppCallback {

    void onSuccess(String params);

    void onError(String params);
}
