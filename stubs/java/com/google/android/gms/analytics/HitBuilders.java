/* Stand-in for Google Analytics (play-services-analytics), which no registry here serves: keeps the hits it is sent locally. Not the vendor's code. */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builders of hit parameter maps, keyed by Measurement Protocol parameter names. */
public class HitBuilders {
    private HitBuilders() {
    }

    /** Common base: collects parameters; build() returns a copy. */
    public static class HitBuilder {
        private final Map<String, String> mParams = new LinkedHashMap<>();

        protected HitBuilder() {
        }

        protected final void put(String key, String value) {
            if (value != null) {
                mParams.put(key, value);
            }
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mParams);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            put("&t", "screenview");
        }
    }

    public static class TransactionBuilder extends HitBuilder {
        public TransactionBuilder() {
            put("&t", "transaction");
        }

        public TransactionBuilder setTransactionId(String transactionId) {
            put("&ti", transactionId);
            return this;
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            put("&ta", affiliation);
            return this;
        }

        public TransactionBuilder setRevenue(double revenue) {
            put("&tr", Double.toString(revenue));
            return this;
        }

        public TransactionBuilder setShipping(double shipping) {
            put("&ts", Double.toString(shipping));
            return this;
        }

        public TransactionBuilder setCurrencyCode(String currencyCode) {
            put("&cu", currencyCode);
            return this;
        }
    }

    public static class ItemBuilder extends HitBuilder {
        public ItemBuilder() {
            put("&t", "item");
        }

        public ItemBuilder setTransactionId(String transactionId) {
            put("&ti", transactionId);
            return this;
        }

        public ItemBuilder setName(String name) {
            put("&in", name);
            return this;
        }

        public ItemBuilder setSku(String sku) {
            put("&ic", sku);
            return this;
        }

        public ItemBuilder setCategory(String category) {
            put("&iv", category);
            return this;
        }

        public ItemBuilder setPrice(double price) {
            put("&ip", Double.toString(price));
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            put("&iq", Long.toString(quantity));
            return this;
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            put("&cu", currencyCode);
            return this;
        }
    }
}
