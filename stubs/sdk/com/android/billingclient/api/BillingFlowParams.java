// Stand-in for Play Billing 1.x's BillingFlowParams: what a purchase flow would buy. Every flow ends
// cancelled here (see BillingClient), so nothing reads it.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
