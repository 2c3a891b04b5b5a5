package com.rallerex.vypervpn.vpncontroller.openvpn.operators;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import app.vpn.control.VpnController;
import app.vpn.control.VpnNotificationData;
import app.vpn.dns.PacketRelay;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import java.lang.ref.WeakReference;

import dagger.android.AndroidInjection;

/*
 * VpnService whose binder answers a permission transaction by reporting through the
 * messenger whether the VPN permission has already been granted.
 */
public class VpnServiceOperator extends VpnService {
    public VpnController controller;

    public Messenger messenger;

    public PacketRelay primaryPump;
    public PacketRelay secondaryPump;

    public ParcelFileDescriptor relayDescriptor = null;
    public ParcelFileDescriptor daemonDescriptor = null;

    public ParcelFileDescriptor virtualInterface;

    /*
     * This is a binder of the service.  We use the transact method to perform actions
     */
    public static class OperatorBinder<S> extends Binder {

        /**
         * A weak reference, so a client holding this binder does not keep the service object
         * reachable.
         */
        public WeakReference<S> operatorRef;

        public OperatorBinder(S operator) {
            operatorRef = new WeakReference<>(operator);
        }

        /**
         * Only the permission code is handled here. Every other code goes to Binder's default
         * handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {

            // LAST_CALL_TRANSACTION is the permission transaction code
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                VpnServiceOperator operator = (VpnServiceOperator) operatorRef.get();
                if (operator == null) {
                    return true;
                }
                // VpnService.prepare returns null when this app already holds VPN consent.
                // Otherwise it returns an Intent that must be launched to ask the user.
                Intent intent = VpnService.prepare(operator.controller.context);
                try {
                    // what 2: permission already granted, what 1: permission still has to be requested
                    if (intent == null) {
                        operator.messenger.send(Message.obtain(null, 2, 1, 0));
                    } else {
                        operator.messenger.send(Message.obtain(null, 1, 1, 0));
                    }
                } catch (RemoteException e) {
                }
                // Returning true marks the transaction as handled, so the superclass never sees
                // this code. The reply parcel is left unwritten.
                return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder tied to this service instance.
        return new OperatorBinder<>(this);
    }

    @Override
    public void onCreate() {
        AndroidInjection.inject(this);
        super.onCreate();
    }

    @Override
    public void onRevoke() {
        super.onRevoke();

        // A system revoke is reported to the controller's listeners as an error disconnect, with a
        // user-terminated debug message.
        controller.notifyListeners(VpnControllerEventListener.VpnEvent.ERR_DISCONNECTED,
                new Object[]{"VPN Disconnect detected in onRevoke()"},
                new DebugMessage(DebugMessage.Message.USER_TERMINATED, "VpnServiceOperator revoked", "VpnServiceOperator", "", ""));
    }

    /**
     * The settings and session name the tun interface was last built with; a reset drops them.
     */
    public VpnNotificationData configuration;
    public String session;
}
