package com.obberio.antitheftalarm.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that notifies a listener whenever a broadcast arrives. This class extends the
 * BroadcastReceiver class and overrides the onReceive method to forward every received
 * broadcast to the listener.
 *
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        // Called when a broadcast is received
        void onBroadcastReceived();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener silently drops broadcasts. The intent is never inspected, so every
        // broadcast is forwarded.
        if (null != listener)
            listener.onBroadcastReceived();
    }
}
