// Stand-in for an in-app billing purchase: the product it is for.
package ru.melvoto.spoapp.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
