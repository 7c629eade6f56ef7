/* Stand-in for the Play Billing client (com.android.billingclient.api, old API), not served by a registry here. It answers unpaid. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
