/*
 * Stand-in for the TUN device, which the Robolectric host has none of: a shadow of
 * VpnService.Builder.establish() that hands out a descriptor of a pipe's read end, so the
 * service's code runs on past establish(). The app lists go nowhere: the host has no package
 * manager service for VpnService.Builder to check them with. Registered for tests in
 * robolectric.properties.
 */
package tun;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class TunBuilderShadow {
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        pipe[1].close();
        return pipe[0];
    }
}
