/*
 * Receives the result of the IabHelper setup that InitInAppBilling starts. It writes 0 or -1 into
 * the activity's mIABSetupResult, which gates the purchase and inventory messages, and reports the
 * same value to native IABInitDone.
 */
package com.zalrevan.ProjectY;

// Callback for when setup is finished
class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener 
{
	final ProjectY project;
	SetupFinishedListener(ProjectY activity){ project = activity; }

	public void onIabSetupFinished(IabResult result) 
    {
        if (!result.isSuccess()) 
        {
            // Oh noes, there was a problem.
        	project.log("Problem setting up In-app Billing: " + result);
        	project.mIABSetupResult = -1;
        	
            project.IABInitDone(-1);
            return;
        }
        
        project.log("In-app Billing setup done: " + result);
    	project.mIABSetupResult = 0;
    	                            
        project.IABInitDone(0);
        
        project.log("In-app Billing setup done, return");
    }
}
