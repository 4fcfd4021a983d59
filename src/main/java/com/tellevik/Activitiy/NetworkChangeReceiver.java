/*
 * Recomputes the static networkcheck flag from the active network on every broadcast it receives,
 * so other code can read connectivity without querying ConnectivityManager itself.
 */
package com.tellevik.Activitiy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps networkcheck in step with the active network each time connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static boolean networkcheck;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null active network counts as offline, and so does a network that exists but is not
        // connected.
        networkcheck = networkInfo != null && networkInfo.isConnected();
    }
}
