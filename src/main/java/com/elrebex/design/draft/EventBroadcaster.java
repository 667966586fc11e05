/*
 * Relays in-app events through one dynamically registered broadcast receiver to a list of
 * listeners. getInstance creates the instance and registers the receiver at the same moment.
 * sendEvent stamps an Intent with the shared action, an event code and this app's package, then
 * broadcasts it. The receiver hands the code and Intent to every listener registered when the
 * broadcast arrives.
 */
package com.elrebex.design.draft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elrebex.design.DesignApplication;

import java.util.ArrayList;
import java.util.List;

public class EventBroadcaster {
    private static EventBroadcaster instance;
    private List<EventListener> listeners = new ArrayList<>();

    private BroadcastReceiver receiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An Intent without the extra yields event code 0.
            int eventCode = intent.getIntExtra("eventCode", 0);
            // Iterating over a copy lets a listener register or unregister inside onEvent without
            // changing the loop it is called from.
            List<EventListener> snapshot = new ArrayList<>(listeners);
            for (int i = 0; i < snapshot.size(); i++) {
                snapshot.get(i).onEvent(eventCode, intent);
            }
        }
    };

    private EventBroadcaster() {

    }

    public static EventBroadcaster getInstance() {
        if (instance == null)
        {
            synchronized (EventBroadcaster.class)
            {
                if (instance == null) {
                    instance = new EventBroadcaster();
                    // Registration happens inside the lock together with creation, so the receiver
                    // is registered together with the one instance.
                    instance.registerBroadcast();
                }
            }
        }

        return instance;
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CUSTOM_RECEIVER_EVENT_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 on, the not-exported flag keeps broadcasts from other apps out of this
            // receiver.
            DesignApplication.getInstance().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below it, only senders holding this app's signature permission (see the manifest) reach it.
            DesignApplication.getInstance().registerReceiver(receiver, intentFilter,
                    DesignApplication.getInstance().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
    public void sendEvent(Intent event, int eventCode) {
        // The caller's Intent is changed in place: any action it carried is replaced, and the
        // package restriction keeps delivery within this app.
        event.setAction("CUSTOM_RECEIVER_EVENT_ACTION");
        event.putExtra("eventCode", eventCode);
        event.setPackage(DesignApplication.getInstance().getPackageName());
        DesignApplication.getInstance().sendBroadcast(event);
    }
    public void registerEventReceive(EventListener listener) {
        // Adding the same listener twice has no effect, since contains compares with equals.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }
    public void unregisterEventReceive(EventListener listener) {
        listeners.remove(listener);
    }

    public interface EventListener {
        public void onEvent(int eventCode, Intent event);
    }
}
