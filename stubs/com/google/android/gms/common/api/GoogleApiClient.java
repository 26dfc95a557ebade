// Stand-in for Google Play services' API client: connecting succeeds when the device has an active
// network, else the failure listeners get a NETWORK_ERROR.
package com.google.android.gms.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleApiClient {
    private final Context context;
    private final Set<ConnectionCallbacks> callbacks;
    private final Set<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reports through the listeners before returning, unlike the real client, whose connect()
     * returns at once and connects in the background.
     */
    public void connect() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connected = network != null && network.isConnected();
        if (connected) {
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener l : failedListeners) {
                l.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
            }
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final Set<ConnectionCallbacks> callbacks = new LinkedHashSet<>();
        private final Set<OnConnectionFailedListener> failedListeners = new LinkedHashSet<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only adds the listener, while the real auto-managed client also connects and disconnects
         * with the activity's lifecycle, so here nothing connects until connect() is called.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            return addOnConnectionFailedListener(listener);
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
