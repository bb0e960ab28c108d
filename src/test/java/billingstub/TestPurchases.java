package billingstub;

/** Test code alone records purchases in the billing stand-in. */
public final class TestPurchases {

    private TestPurchases() {
    }

    /** Records a purchase of the product with this id. Undo with {@link #clearPurchases()}. */
    public static void recordPurchase(String sku) {
        synchronized (BillingService.class) {
            BillingService.PURCHASES.add(sku);
        }
    }

    /** Forgets all recorded purchases (call between tests). */
    public static void clearPurchases() {
        synchronized (BillingService.class) {
            BillingService.PURCHASES.clear();
        }
    }
}
