/*
 * Names a merchant by ID and name, with a logo URL and the Store chosen for it.
 */
package com.calriria.lifepics.webservices.entities;

import com.calriria.lifepics.model.purchases.Store;

public class Merchant {
    public String MerchantId;
    public String MerchantName;
    public String logoUrl;
    public Store SelectedStore;
}
