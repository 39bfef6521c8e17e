// Stand-in for Google Analytics' HitBuilders: builds the hit as a plain map, which is never sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class TransactionBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public TransactionBuilder setTransactionId(String id) { hit.put("&ti", id); return this; }
        public TransactionBuilder setAffiliation(String affiliation) { hit.put("&ta", affiliation); return this; }
        public TransactionBuilder setRevenue(double revenue) { hit.put("&tr", String.valueOf(revenue)); return this; }
        public TransactionBuilder setTax(double tax) { hit.put("&tt", String.valueOf(tax)); return this; }
        public TransactionBuilder setShipping(double shipping) { hit.put("&ts", String.valueOf(shipping)); return this; }
        public TransactionBuilder setCurrencyCode(String code) { hit.put("&cu", code); return this; }
        public Map<String, String> build() { hit.put("&t", "transaction"); return hit; }
    }

    public static class ItemBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public ItemBuilder setTransactionId(String id) { hit.put("&ti", id); return this; }
        public ItemBuilder setName(String name) { hit.put("&in", name); return this; }
        public ItemBuilder setSku(String sku) { hit.put("&ic", sku); return this; }
        public ItemBuilder setCategory(String category) { hit.put("&iv", category); return this; }
        public ItemBuilder setPrice(double price) { hit.put("&ip", String.valueOf(price)); return this; }
        public ItemBuilder setQuantity(long quantity) { hit.put("&iq", String.valueOf(quantity)); return this; }
        public ItemBuilder setCurrencyCode(String code) { hit.put("&cu", code); return this; }
        public Map<String, String> build() { hit.put("&t", "item"); return hit; }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
