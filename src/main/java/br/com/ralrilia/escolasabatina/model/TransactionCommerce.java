/*
 * Builds purchase figures from a lesson: the name comes from its title, the category from its
 * version and the price from its price text. The quantity is always 1, and the currency and
 * affiliation are fixed.
 */
package br.com.ralrilia.escolasabatina.model;

/**
 * One completed store purchase of a lesson, as reported to the e-commerce tracker: a single item
 * priced from the lesson's price text.
 */
public class TransactionCommerce {

    private static final String CURRENCY_CODE = "BRL";
    private static final String AFFILIATION = "Google Play";

    private String sku;
    private String orderId;
    private Lesson lesson;

    public TransactionCommerce(String sku, String orderId, Lesson lesson) {
        this.sku = sku;
        this.orderId = orderId;
        this.lesson = lesson;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCurrencyCode() {
        return CURRENCY_CODE;
    }

    public String getAffiliation() {
        return AFFILIATION;
    }

    public String getName() {
        return lesson.getTitle();
    }

    public String getCategory() {
        return lesson.getVersion();
    }

    /**
     * The number in the lesson's price text ("R$ 9,90" or "9.90"); 0 when it has none.
     */
    public double getPrice() {
        // Drops everything but digits, commas and dots, then turns commas into dots: "R$ 9,90"
        // becomes "9.90", which gives 9.9.
        String digits = lesson.getPrice() == null ? "" : lesson.getPrice().replaceAll("[^0-9,.]", "").replace(',', '.');
        return digits.isEmpty() ? 0 : Double.parseDouble(digits);
    }

    public long getQuantity() {
        return 1;
    }

    public double getRevenue() {
        // With the quantity fixed at 1, the revenue always equals the price.
        return getPrice() * getQuantity();
    }
}
