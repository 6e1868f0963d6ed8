/*
 * Stores a product list as a JSON string array. build writes a one-element array, and getProducts
 * decodes it, returning null if the key is empty or absent.
 */
package bradaza.core.conf;

public class ProductsConf extends BaseConf {

    private static String KeyProducts = "bradaza.products";

    private ProductsConf() {
    }

    public static ProductsConf build(String product) {
        ProductsConf conf = new ProductsConf();
        conf.set(KeyProducts, new String[] {product});
        return conf;
    }

    public String[] getProducts() {
        return super.getStringArray(KeyProducts);
    }
}
