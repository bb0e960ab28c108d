// A stand-in for the app store's billing service (used by de.gu.prigital.util.purchasing.IabHelper).
// It knows the catalogue's products (id, title, description, price) from a data file, holds no
// purchase and answers unpaid: its purchase flow always ends without a purchase, as when the user
// cancels. Nothing here adds a purchase: tests record one with billingstub.TestPurchases, which
// lies among the tests alone (src/test/java/billingstub). Data file: system property
// "billingstub.products", default stubs/data/products.json (relative to the working directory;
// Maven runs the tests from the repository root).
package billingstub;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public final class BillingService {

    public static final String PRODUCTS_PROPERTY = "billingstub.products";
    public static final String DEFAULT_PRODUCTS = "stubs/data/products.json";

    /** Response codes of the store's billing API that the stand-in answers with. */
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    /** One product of the catalogue, as in products.json. */
    public static final class Product {
        public String id;
        public String title;
        public String description;
        public String price;
    }

    /** Purchases recorded by test code; empty unless a test recorded one. */
    static final Set<String> PURCHASES = new HashSet<>();

    private BillingService() {
    }

    /** The catalogue's product with this id, or null if the catalogue has none. */
    public static Product getProduct(String sku) throws IOException {
        File file = new File(System.getProperty(PRODUCTS_PROPERTY, DEFAULT_PRODUCTS));
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Product[] products = new Gson().fromJson(reader, Product[].class);
            if (products != null) {
                for (Product product : products) {
                    if (product != null && product.id != null && product.id.equals(sku)) {
                        return product;
                    }
                }
            }
            return null;
        } catch (RuntimeException e) {
            throw new IOException("cannot read products from " + file, e);
        }
    }

    /** The ids of the owned products: only those a test recorded. */
    public static synchronized Set<String> getPurchases() {
        return new HashSet<>(PURCHASES);
    }

    /**
     * The purchase flow for a product. It never buys anything: the answer is "user canceled" for
     * a product of the catalogue and "item unavailable" for any other id.
     */
    public static int purchase(String sku) throws IOException {
        return getProduct(sku) != null ? RESULT_USER_CANCELED : RESULT_ITEM_UNAVAILABLE;
    }
}
