package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play services on the device, under Robolectric: installs the package
 * com.google.android.gms and serves its advertising-id service, whose binder answers with an id
 * made once for this device (this JVM). Push: delivers messages to the app's receiver, answers
 * the app's registration requests with a registration id per sender list, and runs the
 * IntentServices the app starts, as the device would.
 */
public final class PlayServices {
    public static final String PACKAGE = "com.google.android.gms";
    static final String AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";
    static final String AD_ID_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    static final String ADVERTISING_ID = UUID.randomUUID().toString();
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final Map<String, String> registrations = new HashMap<>();
    static int servicesServed;

    public static String advertisingId() {
        return ADVERTISING_ID;
    }

    /**
     * The package gets only its name, so its version fields stay 0 and it has no signatures,
     * unlike a real Play services install.
     */
    public static void install(Application application) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(info);

        Intent bind = new Intent(AD_ID_ACTION).setPackage(PACKAGE);
        servicesServed = 0;
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                new AdvertisingIdBinder());
    }

    /** Delivers a push message from the sender to the app, and runs what the app starts for it. */
    public static void deliver(Application application, String from, Bundle payload) throws Exception {
        application.sendBroadcast(new Intent(RECEIVE).setPackage(application.getPackageName()).putExtras(payload).putExtra("from", from));
        shadowOf(Looper.getMainLooper()).idle();
        serve(application);
    }

    /** The registration id given for this sender list, or null. */
    public static synchronized String registrationId(String senders) {
        return registrations.get(senders);
    }

    /**
     * Serves the services the app started since the last call: answers each registration request
     * with a REGISTRATION broadcast, and runs each of the app's IntentServices to its end.
     *
     * @return how many it served
     */
    public static int serve(Application application) throws Exception {
        List<Intent> started = shadowOf(application).getAllStartedServices();
        int served = 0;
        for (; servicesServed < started.size(); servicesServed++, served++) {
            Intent intent = started.get(servicesServed);
            if (REGISTER.equals(intent.getAction())) {
                String senders = intent.getStringExtra("sender");
                String id;
                synchronized (PlayServices.class) {
                    id = registrations.computeIfAbsent(senders, s -> "reg-" + UUID.randomUUID());
                }
                application.sendBroadcast(new Intent(REGISTRATION).setPackage(application.getPackageName()).putExtra("registration_id", id));
                shadowOf(Looper.getMainLooper()).idle();
            } else if (intent.getComponent() != null) {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                // On a device, an IntentService runs onHandleIntent on its own worker thread and
                // then stops itself. Here the service is only created, and onHandleIntent is
                // called directly on this thread, so it has finished before serve returns.
                Object instance = Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create().get();
                ReflectionHelpers.callInstanceMethod(android.app.IntentService.class, instance, "onHandleIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            }
        }
        return served;
    }

    static final class AdvertisingIdBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(AD_ID_DESCRIPTOR);
            switch (code) {
                case 1:
                    reply.writeNoException();
                    reply.writeString(ADVERTISING_ID);
                    return true;
                case 2:
                    data.readInt();
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                default:
                    return false;
            }
        }
    }

    private PlayServices() {
    }
}
