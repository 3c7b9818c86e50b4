/*
 * Runs ProjectY once through Robolectric's setup(), which creates, starts and resumes it, then
 * prints each entry of the shared CALLS list; it asserts nothing, so it only shows the order.
 */
package com.zalrevan.ProjectY;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches ProjectY under Robolectric as Android does and prints, in order, what
 * reached the native stand-in (ShadowProjectY). Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start()
    {
        Robolectric.buildActivity(ProjectY.class).setup();
        for (String call : ShadowProjectY.CALLS)
        {
            System.out.println(call);
        }
    }
}
