package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

/**
 * Stand-in for Google Play services on the device, under Robolectric: installs the package
 * com.google.android.gms and serves its advertising-id service, whose binder answers with an id
 * made once for this device (this JVM).
 */
public final class PlayServices {
    public static final String PACKAGE = "com.google.android.gms";
    static final String AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";
    static final String AD_ID_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    static final String ADVERTISING_ID = UUID.randomUUID().toString();

    public static String advertisingId() {
        return ADVERTISING_ID;
    }

    public static void install(Application application) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(info);

        Intent bind = new Intent(AD_ID_ACTION).setPackage(PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                new AdvertisingIdBinder());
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
