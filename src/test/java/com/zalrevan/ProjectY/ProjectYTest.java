/*
 * Tests ProjectY's bridge between Android and the native game under Robolectric: each test
 * launches the activity, drives one entry point and compares the calls ShadowProjectY recorded.
 * The static helpers nativeCalls, launched, launch and idle are also used by MapDownloadTest.
 * CALLS is static and shared, so launched() clears it after start, which leaves a test only its
 * own calls. Work that ProjectY posts to the main looper runs only in idle().
 */
package com.zalrevan.ProjectY;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectYTest
{
    /** What reached the native stand-in, without the log lines and background ticks. */
    static List<String> nativeCalls()
    {
        List<String> calls = new ArrayList<String>();
        for (String call : ShadowProjectY.CALLS)
        {
            // Ticks come from a background thread and log lines come from many points, so their
            // count and timing vary; dropping them keeps the expected lists exact, and tests about
            // either read CALLS directly.
            if (!call.startsWith("ToLogfile(") && !call.equals("BckTick()"))
                calls.add(call);
        }
        return calls;
    }

    /** ProjectY started as Android starts it, with what its start sent to native cleared. */
    static ActivityController<ProjectY> launched()
    {
        // setup() runs create, start and resume; the clear below drops what they sent.
        ActivityController<ProjectY> controller = Robolectric.buildActivity(ProjectY.class).setup();
        ShadowProjectY.CALLS.clear();
        return controller;
    }

    static ProjectY launch()
    {
        return launched().get();
    }

    static void idle()
    {
        // Runs the tasks queued on the main looper so far, so toasts, dialogs and broadcast
        // receivers that ProjectY posted have run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startPassesGoogleAccountsThenCreatesThenSendsMetrics()
    {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // One Google account and one other; the count check below expects only the com.google one
        // to reach native.
        shadowOf(accounts).addAccount(new Account("player@gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("player@example.com", "com.example"));
        // Cleared here and built without launched(), which would clear the AddUserAccount and
        // AppOnCreate calls this test checks.
        ShadowProjectY.CALLS.clear();

        ProjectY activity = Robolectric.buildActivity(ProjectY.class).setup().get();

        List<String> calls = nativeCalls();
        // The expected order is accounts first, then AppOnCreate, then SetDPI; SetDPI's values
        // come from Robolectric's display, so only its name is checked.
        assertEquals("AddUserAccount(player@gmail.com)", calls.get(0));
        assertEquals("AppOnCreate()", calls.get(1));
        assertTrue(calls.get(2), calls.get(2).startsWith("SetDPI("));
        assertEquals(1, calls.stream().filter(c -> c.startsWith("AddUserAccount(")).count());

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof GL2View);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Checks only that the style and the icon resources exist under these names.
        assertEquals("com.zalrevan.ProjectY:style/myBackgroundStyle", activity.getResources().getResourceName(R.style.myBackgroundStyle));
        assertTrue(activity.getResources().getDrawable(R.drawable.notification_icon, null) != null);
    }

    @Test
    public void lifeCycleReachesNativeInOrderAndOrientationIsLogged()
    {
        ActivityController<ProjectY> controller = launched();

        // restart() drives onRestart and then onStart, which is why AppOnStart follows
        // AppOnRestart in the expected list.
        controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // No call is expected between AppOnResume and AppOnDestroy, so the orientation change must
        // reach ProjectY without recreating it; only the log line below shows it.
        controller.configurationChange(landscape);
        controller.destroy();

        assertEquals(Arrays.asList("AppOnPause()", "AppOnStop()", "AppOnSaveInstanceState()", "AppOnRestart()",
                "AppOnStart()", "AppOnResume()", "AppOnDestroy()"), nativeCalls());
        // Read from CALLS, since nativeCalls drops ToLogfile lines.
        assertTrue(ShadowProjectY.CALLS.contains("ToLogfile(Java: landscape)"));
    }

    @Test
    public void backgroundTicksWhilePausedAndStopsOnResume() throws InterruptedException
    {
        ActivityController<ProjectY> controller = launched();

        controller.pause();
        // Paused for 700 ms so the background thread has time for at least one BckTick; the count
        // is taken right after resume.
        Thread.sleep(700);
        controller.resume();
        long ticks = ShadowProjectY.CALLS.stream().filter(c -> c.equals("BckTick()")).count();
        // Another 600 ms with the count unchanged shows that resume stopped the ticks, and
        // backgroundThread is expected to be back to null.
        Thread.sleep(600);

        assertTrue(ticks >= 1);
        assertEquals(ticks, ShadowProjectY.CALLS.stream().filter(c -> c.equals("BckTick()")).count());
        assertNull(controller.get().backgroundThread);
    }

    @Test
    public void backGoesToNativeAndMenuIsConsumedQuietly()
    {
        ProjectY activity = launch();

        // Back is consumed and sent to native, Menu is consumed with no native call, and any other
        // key, here A, is left unhandled.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));

        assertEquals(Arrays.asList("KeyBack()"), nativeCalls());
    }

    @Test
    public void inputDialogSendsTypedTextOnOkAndEmptyTextOnCancel()
    {
        ProjectY activity = launch();

        activity.CreateInputDialog("Your name?", "Bob");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the EditText, prefilled with the default text passed in.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("ProjectY", shadowOf(dialog).getTitle().toString());
        assertEquals("Your name?", shadowOf(dialog).getMessage().toString());
        assertEquals("Bob", input.getText().toString());
        assertEquals(1, input.getMaxLines());
        // 50 characters are set and 40 are kept: the field is expected to hold at most 40.
        input.setText("x".repeat(50));
        assertEquals(40, input.getText().length());
        input.setText("Alice");
        // OK is expected to send the typed text with 0, and Cancel below an empty text with 1,
        // whatever was typed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        activity.CreateInputDialog("Your name?", "");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(Arrays.asList("ProcessInputText(Alice,0)", "ProcessInputText(,1)"), nativeCalls());
    }

    @Test
    public void toastFromAnotherThreadIsShown() throws InterruptedException
    {
        ProjectY activity = launch();

        // Called off the main thread, as native code would call it; the toast is expected to reach
        // the main looper and show after idle().
        Thread game = new Thread(() -> activity.ShowToast("Saved"));
        game.start();
        game.join();
        idle();

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationIsPostedUnderOneIdAndRemoved()
    {
        ProjectY activity = launch();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        activity.CreateNotification("First");
        // Both posts share one id, so the second replaces the first: one notification, carrying
        // the latest text.
        activity.CreateNotification("Your turn");
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("ProjectY", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your turn", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Vibration pattern: wait 1000 ms, vibrate 1000 ms, then wait 1000 ms.
        assertArrayEquals(new long[] { 1000, 1000, 1000 }, notification.vibrate);
        // Tapping the notification is expected to open ProjectY again.
        assertEquals(ProjectY.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        activity.removeNotification();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void deleteFileRemovesAnAddonFile() throws Exception
    {
        ProjectY activity = launch();
        File addon = new File(Environment.getExternalStorageDirectory(), "ProjectY/addon");
        addon.mkdirs();
        File old = new File(addon, "Map2.dat");
        old.createNewFile();

        // DeleteFile is private, so it is reached by reflection; the name given is expected to be
        // taken relative to the addon folder.
        java.lang.reflect.Method deleteFile = ProjectY.class.getDeclaredMethod("DeleteFile", String.class);
        deleteFile.setAccessible(true);
        deleteFile.invoke(activity, "Map2.dat");

        assertFalse(old.exists());
    }

    @Test
    public void openUrlStartsAViewIntent()
    {
        ProjectY activity = launch();

        activity.OpenURL("https://projecty.example/help");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://projecty.example/help"), started.getData());
    }

    @Test
    public void reportsAreMailedWithTheirFiles()
    {
        ProjectY activity = launch();

        // "none" as the third path means no save file, so the crash mail carries two streams, and
        // a real third path makes three.
        activity.SendMail("/sd/dump.dmp", "/sd/log.txt", "none");
        Intent crash = mailIn(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, crash.getAction());
        assertEquals("ProjectY rev 43 Crash Report", crash.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Arrays.asList(Uri.parse("file:///sd/dump.dmp"), Uri.parse("file:///sd/log.txt")),
                crash.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));

        activity.SendMail("/sd/dump.dmp", "/sd/log.txt", "/sd/save.dat");
        assertEquals(3, mailIn(shadowOf(activity).getNextStartedActivity()).getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class).size());

        activity.SendMailOOS("/sd/oos.txt");
        Intent oos = mailIn(shadowOf(activity).getNextStartedActivity());
        assertEquals("ProjectY rev 43 OOS Report", oos.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Arrays.asList(Uri.parse("file:///sd/oos.txt")), oos.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    /**
     * ProjectY is expected to wrap each mail in a chooser; this checks that and returns the
     * wrapped send intent.
     */
    private static Intent mailIn(Intent chooser)
    {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void onlineOnlyWithAConnectedActiveNetwork()
    {
        ProjectY activity = launch();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);

        // Only a connected active network counts: a disconnected one and no active network at all
        // both give false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(activity.isOnline());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(activity.isOnline());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(activity.isOnline());
    }

    @Test
    public void inAppPurchasesStayOff()
    {
        ProjectY activity = launch();

        // Init, purchase and query are expected to send nothing to native and to leave mHelper
        // null.
        activity.InitInAppBilling("public-key");
        activity.PurchaseItem("projecty_map_1");
        activity.QueryPurchasedItems();
        idle();
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("projecty_map_1", 0, ""));
        // Even with a bought purchase put straight into mInventory, IsItemPurchased is expected to
        // give 0.
        activity.mInventory = inventory;

        assertNull(activity.mHelper);
        assertEquals(0, activity.IsItemPurchased("projecty_map_1"));
        assertEquals(Arrays.asList(), nativeCalls());
    }

    @Test
    public void quitFinishesTheActivity()
    {
        ProjectY activity = launch();

        activity.QuitApp();
        // idle() runs anything QuitApp posted before the check.
        idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void logGoesToTheNativeLogfile()
    {
        launch().log("hello");

        // Compared with CALLS itself since nativeCalls drops ToLogfile; the text arrives with the
        // prefix "Java: " and nothing else is sent.
        assertEquals(Arrays.asList("ToLogfile(Java: hello)"), ShadowProjectY.CALLS);
    }
}
