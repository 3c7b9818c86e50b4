/*
 * STAND-IN for the Google Play in-app billing helper (a billing service, not rebuilt here).
 * It answers unpaid: setup succeeds, an inventory query succeeds with no purchases, a purchase
 * flow ends in a failure result, and no activity result is taken.
 */
package com.zalrevan.ProjectY;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper
{
    /** Response code of a purchase flow that the stand-in refuses. */
    public static final int BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey)
    {
    }

    public void enableDebugLogging(boolean enable)
    {
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        // Answers at once with success, whereas the sample helper answers only after binding the
        // Play billing service.
        listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful (stand-in)"));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener)
    {
        listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refreshed (stand-in)"), new Inventory());
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
    {
        // Always fails with no purchase, whereas the sample starts Play's purchase screen.
        listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "Billing unavailable (stand-in)"), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void dispose()
    {
    }
}
