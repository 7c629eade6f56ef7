/* Stand-in for the Play Billing client (com.android.billingclient.api, old API), not served by a registry here. It answers unpaid. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
