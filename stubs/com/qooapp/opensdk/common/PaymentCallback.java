/* Stand-in for QooApp's SDK (no registry serves it): see stubs/QooAppOpenSDK.java. */
package com.qooapp.opensdk.common;

public interface PaymentCallback {

    void onComplete(String params);

    void onError(String params);

    void onCancel();
}
