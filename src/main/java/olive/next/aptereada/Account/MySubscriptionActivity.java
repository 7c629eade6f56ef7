/*
 * Shows the state of one in-app subscription and lets the user buy it or manage it in the Play
 * Store. onCreate binds the views and builds a BillingManager whose listener drives the screen.
 * Once the billing client is set up, that listener queries existing purchases and the product's
 * price details. The purchases callback swaps between the subscribe button and the manage button,
 * and the price callback fills tvSkuDetails. onResume repeats both queries only when the client
 * already reports OK, so coming back to the screen refreshes it.
 */
package olive.next.aptereada.Account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import olive.next.aptereada.R;
import olive.next.aptereada.Utility.Debug;
import olive.next.aptereada.billing.BillingManager;

public class MySubscriptionActivity extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * Created once in initInAppBilling; every billing call on this screen goes through it, so it
     * must exist before any button handler runs.
     */
    BillingManager mBillingManager;

    TextView tvSkuDetails, tvSkuMessage;
    Button btnMySub, btnSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subs);

        toolbar = findViewById(R.id.toolbar);
        tvSkuDetails = findViewById(R.id.tvSkuDetails);
        tvSkuMessage = findViewById(R.id.tvSkuMessage);
        btnMySub = findViewById(R.id.btnMySub);
        btnSubscribe = findViewById(R.id.btnSubscribe);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initInAppBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // On the first resume the client may still be connecting; then this check fails and
            // the same queries run later from onBillingClientSetupFinished. Any exception is
            // printed and swallowed, so a billing error does not end the resume.
            if (mBillingManager != null && mBillingManager
                    .getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
                querySkuDetailsAsync();
                mBillingManager.queryPurchases();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store's subscription management page with a plain VIEW intent, so whichever app
     * handles the link shows it; the View parameter lets a layout onClick attribute call this
     * method.
     */
    public void MySubscription(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        startActivity(i);
    }

    public void DoSubscription(View view) {
        // Starts the purchase as a subscription for the same SKU that querySkuDetailsAsync looks
        // up; the outcome arrives later through onPurchasesUpdated.
        mBillingManager.initiatePurchaseFlow("tp_09_17_2018", BillingClient.SkuType.SUBS);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void initInAppBilling() {

        Debug.d("initInAppBilling", "initInAppBilling");
        mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // Setup has finished at this point, so both queries can run; these are the calls
                // that fill the screen on first open.
                mBillingManager.queryPurchases();
                querySkuDetailsAsync();
            }

            @Override
            public void onConsumeFinished(String token, int result) {

            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {

                Debug.d("onPurchasesUpdated", "" + purchases.size());
                for (Purchase purchase : purchases) {
                    Debug.d("onPurchasesUpdated", "" + purchase.toString());
                }
                // Only isMonthlySubscribed decides the buttons; the purchases list passed in is
                // logged and nothing more. An active subscription hides subscribe and shows the
                // manage button, otherwise the reverse.
                if (mBillingManager.isMonthlySubscribed()) {
                    btnSubscribe.setVisibility(View.GONE);
                    btnMySub.setVisibility(View.VISIBLE);
                    tvSkuMessage.setText("Thanks\nYour subscription is active");
                } else {
                    btnSubscribe.setVisibility(View.VISIBLE);
                    btnMySub.setVisibility(View.GONE);
                    tvSkuMessage.setText("Required Subscription");
                }
            }
        });
    }

    public void querySkuDetailsAsync() {

        List<String> skuList = new ArrayList<>();
        skuList.add("tp_09_17_2018");
        // Results come back asynchronously through the listener, which writes straight into
        // tvSkuDetails.
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                for (SkuDetails skuDetails : skuDetailsList) {
                    Debug.e("onSkuDetailsResponse", "" + skuDetails.toString());

                    // Matches the SKU case-insensitively and stops at the first match through the
                    // break below.
                    if (skuDetails.getSku().equalsIgnoreCase("tp_09_17_2018")) {

                        // Map the ISO 8601 billing period to a readable label
                        String message = "";
                        if (skuDetails.getSubscriptionPeriod().equalsIgnoreCase("P1M")) {
                            message = "Monthly";
                        } else if (skuDetails.getSubscriptionPeriod().equalsIgnoreCase("P3M")) {
                            message = "Quarterly";
                        } else if (skuDetails.getSubscriptionPeriod().equalsIgnoreCase("P6M")) {
                            message = "Semi Annually";
                        } else if (skuDetails.getSubscriptionPeriod().equalsIgnoreCase("P1Y")) {
                            message = "Annually";
                        }
                        // Joins price, currency code and label: price "$4.99", code "USD" and
                        // period "P1M" give "$4.99 USD Monthly". A period not listed above, such
                        // as "P1W", leaves the label empty, so the text ends with a space.
                        tvSkuDetails.setText(skuDetails.getPrice() + " " + skuDetails.getPriceCurrencyCode() + " " + message);
                        break;
                    }
                }
            }
        });
    }
}
