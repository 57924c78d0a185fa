// Stand-in for the in-app billing inventory: the purchases the store reports. No store here, so
// it holds none.
package ru.melvoto.spoapp.util;

public class Inventory {
    public boolean hasPurchase(String sku) {
        return false;
    }
}
