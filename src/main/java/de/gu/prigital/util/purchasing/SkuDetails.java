/*
 * Carries a product's store details as four immutable strings. Only code in this package can
 * create one, and Inventory files each instance under the value returned by getSku().
 */
package de.gu.prigital.util.purchasing;

/**
 * The store's details of a product: title, description and formatted price.
 */
public class SkuDetails {
    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;

    SkuDetails(String sku, String title, String description, String price) {
        mSku = sku;
        mTitle = title;
        mDescription = description;
        mPrice = price;
    }

    public String getSku() { return mSku; }

    public String getTitle() { return mTitle; }

    public String getDescription() { return mDescription; }

    public String getPrice() { return mPrice; }
}
