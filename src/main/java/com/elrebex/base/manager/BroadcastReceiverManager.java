/*
 * Carries app-internal events over one broadcast action: sendEvent stamps an Intent with ACTION
 * and an int eventCode and broadcasts it through the application context. The one receiver,
 * registered when getInstance first creates the instance, reads the code back and hands it with
 * the Intent to each listener in the shared list. Listeners join through registerEventReceive,
 * which skips duplicates, and leave through unregisterEventReceive, and a listener may remove
 * itself during dispatch.
 */
package com.elrebex.base.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elrebex.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class BroadcastReceiverManager {

    //传递事件
    public static final String ACTION = "CUSTOM_RECEIVER_EVENT_ACTION";
    /**
     * Lazily created singleton; the receiver is registered inside the same locked creation block,
     * so registration happens once, together with creation.
     */
    private static BroadcastReceiverManager broadcastReceiverManager;

    /**
     * Dispatch follows registration order, and each listener appears at most once because
     * registerEventReceive checks contains before adding.
     */
    private List<OnEventReceiveListener> onEventReceiveListeners = new ArrayList<>();

    public interface OnEventReceiveListener{
        /**
         * 接收到事件
         * @param eventCode
         */
        void onEventReceive(int eventCode, Intent intent);
    }

    public static BroadcastReceiverManager getInstance(){
        if (broadcastReceiverManager == null) {
            synchronized (BroadcastReceiverManager.class){
                if (broadcastReceiverManager == null) {
                    broadcastReceiverManager = new BroadcastReceiverManager();
                    // The receiver is registered before the instance is returned, so any sendEvent
                    // made through getInstance finds it already registered.
                    broadcastReceiverManager.registerEventReceiver();
                }
            }
        }
        return broadcastReceiverManager;
    }

    private BroadcastReceiverManager() {

    }

    private void registerEventReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        // From Android 13 a receiver registered at run time must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BaseApplication.getDefaultApplication().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below it, only senders holding this app's signature permission (see the manifest) reach it.
            BaseApplication.getDefaultApplication().registerReceiver(receiver, intentFilter,
                    BaseApplication.getDefaultApplication().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields event code 0, so a sent code of 0 cannot be
            // told apart from a missing one.
            int eventCode = intent.getIntExtra("eventCode", 0);
            for (int i = 0; i < onEventReceiveListeners.size(); i++) {
                OnEventReceiveListener listener = onEventReceiveListeners.get(i);
                listener.onEventReceive(eventCode, intent);
                // A listener that removed itself leaves the next one at this index.
                if (!onEventReceiveListeners.contains(listener)) {
                    // Example: with listeners [A, B, C], if A unregisters itself at i=0, i drops
                    // to -1 and the loop increment brings it back to 0, which now holds B.
                    i--;
                }
            }
        }
    };

    /**
     * 发送事件
     * @param intent
     * @param eventCode
     */
    public void sendEvent(Intent intent, int eventCode){
        // Overwrites any action the caller set so the receiver's filter matches; the caller's
        // other extras travel with the Intent to every listener.
        intent.setAction(ACTION);
        intent.putExtra("eventCode", eventCode);
        BaseApplication.getDefaultApplication().sendBroadcast(intent);
    }

    /**
     * 注册事件接收
     * @param onEventReceiveListener
     */
    public void registerEventReceive(OnEventReceiveListener onEventReceiveListener){
        if (!onEventReceiveListeners.contains(onEventReceiveListener)) {
            onEventReceiveListeners.add(onEventReceiveListener);
        }
    }

    /**
     * 反注册事件接收
     * @param onEventReceiveListener
     */
    public void unregisterEventReceive(OnEventReceiveListener onEventReceiveListener){
        // Removing a listener that was never registered changes nothing.
        onEventReceiveListeners.remove(onEventReceiveListener);
    }
}
