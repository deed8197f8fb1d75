/*
 * Drives SDKActivity through its static Handler and a broadcast. Message 10011 adds one child to
 * the close layout, 10012 removes it, and the rmSDKActivityBroadcast action finishes the page. A
 * second page then checks that a click on the added button finishes that page.
 */
package com.mivivan.sdk.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's pay page: orientation from meta-data, the close button, and the closing broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SDKActivityTest {

    @Test
    public void thePayPageAddsAndDropsItsCloseButtonAndClosesOnTheBroadcast() {
        SDKActivity page = Robolectric.buildActivity(SDKActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        // The id is looked up by name at run time; a name missing from the resources gives 0 and a
        // null layout.
        LinearLayout closeLayout = page.findViewById(page.getResources().getIdentifier("yxd_pay_close_layout", "id", page.getPackageName()));
        // The handler is a static field, so messages reach the page without a reference to it.
        Handler handler = ReflectionHelpers.getStaticField(SDKActivity.class, "handler");

        handler.sendEmptyMessage(10011);
        // sendEmptyMessage only queues, so the main looper is idled before each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closeLayout.getChildCount());
        handler.sendEmptyMessage(10012);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, closeLayout.getChildCount());

        assertFalse(page.isFinishing());
        // setPackage keeps the broadcast inside the app's own package.
        page.sendBroadcast(new Intent("com.mivivan.action.rmSDKActivityBroadcast").setPackage(page.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        // the close button closes the page
        SDKActivity next = Robolectric.buildActivity(SDKActivity.class).setup().get();
        // The static handler is read again after the second page starts, rather than reusing the
        // earlier one.
        ReflectionHelpers.<Handler>getStaticField(SDKActivity.class, "handler").sendEmptyMessage(10011);
        shadowOf(Looper.getMainLooper()).idle();
        ((LinearLayout) next.findViewById(closeLayout.getId())).getChildAt(0).performClick();
        assertTrue(next.isFinishing());
    }
}
