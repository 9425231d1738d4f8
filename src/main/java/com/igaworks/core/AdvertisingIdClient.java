/*
 * getAdvertisingIdInfo first checks that the Play services package is installed, then binds its
 * advertising-id service. It waits up to BIND_TIMEOUT_SECONDS for the binder, which the main
 * thread hands over through a one-slot queue. It then reads the id and the limit flag with two raw
 * binder transactions, and unbinds on every path once the bind succeeded. AdInfo carries the two
 * values, and ADIDCallbackListener is how DeviceIDManger passes them on.
 */
package com.igaworks.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services by binding its advertising-id service.
 */
public class AdvertisingIdClient {
    static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    public static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    static final long BIND_TIMEOUT_SECONDS = 10;

    public static class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public interface ADIDCallbackListener {
        void onResult(AdInfo adInfo);
    }

    /**
     * Blocks until Play services answers; not to be called on the main thread, which delivers the
     * service connection.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Checking the looper rather than the thread name catches the main thread. Blocked there,
        // it could never deliver onServiceConnected, and the poll would always time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when Play services is not installed, so the caller fails
        // before any bind is attempted.
        context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);

        // Capacity one: if a second connection arrives, offer drops it rather than blocking the
        // main thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(PLAY_SERVICES_PACKAGE);
        // A false return means the bind was refused. The method fails at once instead of waiting
        // out the timeout.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play services is not available");
        }
        try {
            // poll returns null after 10 seconds with no connection, which becomes the "did not
            // connect" error.
            IBinder binder = binders.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("Google Play services did not connect");
            }
            return new AdInfo(getId(binder), isLimitAdTrackingEnabled(binder));
        } finally {
            // Runs after a successful bind whether the id was read, the poll timed out or a
            // transaction threw.
            context.unbindService(connection);
        }
    }

    static String getId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Transaction 1 returns the id as a string. readException rethrows any exception the
            // service reported before the string is read.
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }

    static boolean isLimitAdTrackingEnabled(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The int is written after the interface token and before the call. The reply's int is
            // then read as a boolean, nonzero being true.
            data.writeInt(1);
            binder.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
