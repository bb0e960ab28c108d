package de.gu.prigital.util.purchasing;

/**
 * An owned product, as reported by the billing service.
 */
public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() { return mSku; }
}
