/*
 * Wraps a Play Billing client for subscriptions. The constructor connects, queryPurchases reloads
 * what the store reports as owned, and initiatePurchaseFlow opens a purchase. Reloads and purchase
 * results both pass through onPurchasesUpdated, which adds to the kept list and hands it to the
 * listener. isMonthlySubscribed searches that list.
 */
package olive.next.aptereada.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the billing client and keeps the user's subscriptions; every change is handed to
 * the screen's BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    public static final String SKU_MONTHLY = "tp_09_17_2018";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Holds -1 until setup reports and again after a disconnect; otherwise it holds the last setup
     * response code.
     */
    private int billingClientResponseCode = -1;

    public BillingManager(Activity activity, final BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                billingClientResponseCode = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // Only a successful setup reaches the listener, so a screen waiting on this
                    // callback hears nothing on failure.
                    listener.onBillingClientSetupFinished();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                billingClientResponseCode = -1;
            }
        });
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    /** Replaces the kept subscriptions with those the store reports as owned. */
    public void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        // Clears only on success, so a failed query keeps the earlier list, which the listener is
        // still sent.
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            purchases.clear();
        }
        onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener responseListener) {
        // Results go to the caller's listener, not to BillingUpdatesListener.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build(), responseListener);
    }

    public void initiatePurchaseFlow(String skuId, String skuType) {
        // The outcome arrives later in onPurchasesUpdated, which appends any new purchase to the
        // kept list.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(skuId).setType(skuType).build());
    }

    public boolean isMonthlySubscribed() {
        for (Purchase purchase : purchases) {
            // True for any kept purchase whose sku equals SKU_MONTHLY.
            if (purchase.getSku().equals(SKU_MONTHLY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> updated) {
        // An error code or a null list adds nothing.
        if (responseCode == BillingClient.BillingResponse.OK && updated != null) {
            purchases.addAll(updated);
        }
        // Called on every update, errors included, and hands over the manager's own list rather
        // than a copy.
        listener.onPurchasesUpdated(purchases);
    }
}
