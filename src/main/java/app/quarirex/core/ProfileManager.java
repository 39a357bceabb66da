/*
 * Keeps profiles in insertion order under a name, in one static map that the screens and
 * OpenVpnService share. Every method locks the class, so a worker's lookup never sees a half-done
 * change.
 */
package app.quarirex.core;

import java.util.LinkedHashMap;
import java.util.Map;

import app.quarirex.VpnProfile;

/**
 * The profiles made for the downloaded servers, kept by name while the app runs.
 */
public class ProfileManager {

    private static final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized void ClearProfiles() {
        profiles.clear();
    }

    public static synchronized VpnProfile getProfileByName(String name) {
        return profiles.get(name);
    }

    public static synchronized VpnProfile createWithName(String serverAddress, String name) {
        VpnProfile profile = new VpnProfile(serverAddress);
        // A name already present is replaced by a new profile with a new UUID, so get no longer
        // finds the old UUID.
        profiles.put(name, profile);
        return profile;
    }

    /**
     * The profile whose UUID, as a string, OpenVpnService was started with.
     */
    public static synchronized VpnProfile get(String uuid) {
        // A linear search by the UUID's string form. A null or unknown string returns null.
        for (VpnProfile profile : profiles.values()) {
            if (profile.getUUID().toString().equals(uuid)) {
                return profile;
            }
        }
        return null;
    }
}
