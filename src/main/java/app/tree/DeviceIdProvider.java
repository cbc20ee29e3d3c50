package app.tree;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The id of this machine and user that the update check sends: the same on each run, never empty. */
final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    static String getDeviceId() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // A failed host lookup still yields an id, built from the user name alone.
            host = "";
        }
        String seed = host + '/' + System.getProperty("user.name", "");
        // A name-based UUID, so the same host and user give the same id on every run.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
