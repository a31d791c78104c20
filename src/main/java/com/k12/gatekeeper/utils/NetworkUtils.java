package com.k12.gatekeeper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 *  @Extends Object class.
 * */
public class NetworkUtils {

    /* Constructor */
    private NetworkUtils() {

    }

    /**
     * @method is responsible for checking whether the Network is available or not.
     * @param context We need context to use  {@link ConnectivityManager}.
     * */
    public static boolean isNetworkAvailable(Context context) {
        // Returns false when the service is unavailable or there is no active network. Only a
        // network that is connected, not one that is just connecting, returns true.
        ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        // Mobile and Wi-Fi networks must additionally be fully connected
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork.isConnected()) &&
                ((activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE &&
                        activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) ||
                (activeNetwork.getState() == NetworkInfo.State.CONNECTED &&
                        activeNetwork.getState() != NetworkInfo.State.CONNECTING));
    }

    /**
     * A Volley queue for one request: its dispatcher threads are stopped once that request has
     * finished, so the queues that the screens make for each request do not pile up.
     */
    public static RequestQueue newRequestQueue(Context context) {
        final RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(finished -> queue.stop());
        return queue;
    }
}
