/*
 * STAND-IN for a Google Play in-app billing purchase (see IabHelper): its item, state (0 bought)
 * and developer payload.
 */
package com.zalrevan.ProjectY;

public class Purchase
{
    final String mSku;
    final int mPurchaseState;
    final String mDeveloperPayload;

    /**
     * Takes the fields directly, whereas the sample's Purchase parses them from the purchase JSON.
     */
    Purchase(String sku, int purchaseState, String developerPayload)
    {
        mSku = sku;
        mPurchaseState = purchaseState;
        mDeveloperPayload = developerPayload;
    }

    public int getPurchaseState()
    {
        return mPurchaseState;
    }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }
}
