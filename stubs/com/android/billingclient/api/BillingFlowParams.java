/* Stand-in for the Play Billing client (com.android.billingclient.api, old API), not served by a registry here. It answers unpaid. */
package com.android.billingclient.api;

public class BillingFlowParams {
    String sku, type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
