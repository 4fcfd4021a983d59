/*
 * Sends real connectivity broadcasts through the application. It checks that the receiver sets
 * networkcheck to false when there is no active network, and back to true once the original
 * network is restored.
 */
package com.tellevik.Activitiy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @Test
    public void connectivityChangeSetsNetworkcheckBothWays() {
        Application application = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network is connected; it is kept so the second half of the
        // test can restore it.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so the looper is idled before each
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkChangeReceiver.networkcheck);

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NetworkChangeReceiver.networkcheck);
    }
}
