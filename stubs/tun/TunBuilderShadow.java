/*
 * Stand-in for the TUN device, which the Robolectric host has none of: a shadow of
 * VpnService.Builder whose establish() hands out a descriptor of a pipe's read end, so the
 * service's code runs on past establish(). The app lists do the platform's part with the host's
 * package manager: a name that it doesn't know throws NameNotFoundException, as on a device; the
 * names it accepts are kept in the public static lists allowed and disallowed, emptied when a new
 * Builder is made, so after establish() they hold what the last established TUN was given.
 * Registered for tests in robolectric.properties.
 */
package tun;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(VpnService.Builder.class)
public class TunBuilderShadow {
    public static final List<String> allowed = new ArrayList<>();
    public static final List<String> disallowed = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;
    private VpnService service;

    @Implementation
    protected void __constructor__(VpnService service) {
        this.service = service;
        allowed.clear();
        disallowed.clear();
        Shadow.invokeConstructor(VpnService.Builder.class, builder, ClassParameter.from(VpnService.class, service));
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        service.getPackageManager().getApplicationInfo(packageName, 0);
        allowed.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        service.getPackageManager().getApplicationInfo(packageName, 0);
        disallowed.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        pipe[1].close();
        return pipe[0];
    }
}
