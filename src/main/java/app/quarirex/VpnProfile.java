/*
 * Pairs one server address with a random UUID that is made when the profile is built and is not
 * saved. A start intent carries that UUID so the service can find the profile again.
 */
package app.quarirex;

import java.util.UUID;

/**
 * A connection profile for one server address; ProfileManager keeps it by name.
 */
public class VpnProfile {

    private final UUID mUuid = UUID.randomUUID();
    public final String mServerName;

    public VpnProfile(String serverName) {
        mServerName = serverName;
    }

    public UUID getUUID() {
        return mUuid;
    }
}
