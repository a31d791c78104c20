package com.k12.gatekeeper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork != null && activeNetwork.isConnected()) &&
                (activeNetwork == null || (activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE &&
                        activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) ||
                (activeNetwork.getState() == NetworkInfo.State.CONNECTED &&
                        activeNetwork.getState() != NetworkInfo.State.CONNECTING));
    }


}
