/*
 * STAND-IN for the native library libProjectY (the game itself, not here and not rebuilt).
 * A Robolectric shadow of ProjectY, registered in robolectric.properties: each native method that
 * ProjectY calls lands here and is recorded, in order, as "Name(arg,arg)" in CALLS. It does
 * nothing else.
 */
package com.zalrevan.ProjectY;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ProjectY.class)
public class ShadowProjectY extends ShadowActivity
{
    /** Every call that reached the native side, oldest first. */
    public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    private static void record(String name, Object... args)
    {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
        {
            call.append(i == 0 ? "" : ",").append(args[i]);
        }
        CALLS.add(call.append(')').toString());
    }

    @Implementation protected void AddUserAccount(String accountName) { record("AddUserAccount", accountName); }
    @Implementation protected void ProcessInputText(String entertext, int keycode) { record("ProcessInputText", entertext, keycode); }
    @Implementation protected void ToLogfile(String logText) { record("ToLogfile", logText); }
    @Implementation protected void AppOnCreate() { record("AppOnCreate"); }
    @Implementation protected void AppOnStart() { record("AppOnStart"); }
    @Implementation protected void AppOnRestart() { record("AppOnRestart"); }
    @Implementation protected void AppOnResume() { record("AppOnResume"); }
    @Implementation protected void AppOnPause() { record("AppOnPause"); }
    @Implementation protected void AppOnStop() { record("AppOnStop"); }
    @Implementation protected void AppOnDestroy() { record("AppOnDestroy"); }
    @Implementation protected void AppOnSaveInstanceState() { record("AppOnSaveInstanceState"); }
    @Implementation protected void BckTick() { record("BckTick"); }
    @Implementation protected void SetDPI(float xdpi, float ydpi, int widthpixels, int heightpixels) { record("SetDPI", xdpi, ydpi, widthpixels, heightpixels); }
    @Implementation protected void KeyBack() { record("KeyBack"); }
    @Implementation protected void IABInitDone(int result) { record("IABInitDone", result); }
    @Implementation protected void IABQueryDone(int result) { record("IABQueryDone", result); }
    @Implementation protected void IABPurchaseDone(int result) { record("IABPurchaseDone", result); }
    @Implementation protected void FileDownloadFinished(int result) { record("FileDownloadFinished", result); }
    @Implementation protected void FileDownloadStatus(int status, int filesize, int bytesdownloaded) { record("FileDownloadStatus", status, filesize, bytesdownloaded); }
}
