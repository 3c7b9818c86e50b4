/*
 * STAND-IN for the Google Play in-app billing inventory (see IabHelper): the purchases owned. The
 * stand-in's queries give an empty one; only a test's own call adds a purchase.
 */
package com.zalrevan.ProjectY;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku)
    {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase)
    {
        mPurchaseMap.put(purchase.mSku, purchase);
    }
}
