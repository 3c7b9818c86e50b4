package com.zalrevan.ProjectY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectYTest
{
    /** What reached the native stand-in, without the log lines. */
    static List<String> nativeCalls()
    {
        List<String> calls = new ArrayList<String>();
        for (String call : ShadowProjectY.CALLS)
        {
            if (!call.startsWith("ToLogfile("))
                calls.add(call);
        }
        return calls;
    }

    @Test
    public void startPassesGoogleAccountsThenCreatesThenSendsMetrics()
    {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("player@gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("player@example.com", "com.example"));

        ProjectY activity = Robolectric.buildActivity(ProjectY.class).setup().get();

        List<String> calls = nativeCalls();
        assertEquals("AddUserAccount(player@gmail.com)", calls.get(0));
        assertEquals("AppOnCreate()", calls.get(1));
        assertTrue(calls.get(2), calls.get(2).startsWith("SetDPI("));
        assertEquals(1, calls.stream().filter(c -> c.startsWith("AddUserAccount(")).count());

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof GL2View);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("com.zalrevan.ProjectY:style/myBackgroundStyle", activity.getResources().getResourceName(R.style.myBackgroundStyle));
        assertTrue(activity.getResources().getDrawable(R.drawable.notification_icon, null) != null);
    }
}
