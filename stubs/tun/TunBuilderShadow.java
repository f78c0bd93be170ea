/*
 * Stand-in for the TUN device, which the Robolectric host has none of: a shadow of
 * VpnService.Builder.establish() that hands out a descriptor of a pipe's read end, so the
 * service's code runs on past establish(). Registered for tests in robolectric.properties.
 */
package tun;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VpnService.Builder.class)
public class TunBuilderShadow {

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        pipe[1].close();
        return pipe[0];
    }
}
