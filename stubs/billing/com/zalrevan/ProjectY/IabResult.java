/*
 * STAND-IN for the Google Play in-app billing result (see IabHelper): a response code and a message.
 */
package com.zalrevan.ProjectY;

public class IabResult
{
    public static final int OK = 0;

    public int mResponse;
    String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        // Stored as given, whereas the sample's IabResult appends the response's description.
        mMessage = message;
    }

    public boolean isSuccess()
    {
        return mResponse == OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    public String toString()
    {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
