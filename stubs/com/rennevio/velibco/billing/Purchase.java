// Stand-in for the Play Billing sample's Purchase (the Play Store billing service is not here).
package com.rennevio.velibco.billing;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
