package app.quarirex;

import java.util.UUID;

/**
 * A named connection profile for one server address.
 */
public class VpnProfile {

    private final UUID mUuid = UUID.randomUUID();
    public final String mName;
    public final String mServerName;

    public VpnProfile(String name, String serverName) {
        mName = name;
        mServerName = serverName;
    }

    public UUID getUUID() {
        return mUuid;
    }
}
