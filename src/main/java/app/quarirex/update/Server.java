/*
 * Stores one VPN server as a Realm object: its display name, address, type, and flags for active,
 * reachable and failed connection, plus a latency value. Each stored Server is keyed by serverIp.
 */
package app.quarirex.update;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Server extends RealmObject {

    public String getServerNameStr() {
        return serverNameStr;
    }

    public void setServerNameStr(String serverNameStr) {
        this.serverNameStr = serverNameStr;
    }

    private String serverNameStr;
    /**
     * Primary key: Realm keeps at most one stored Server per serverIp, so a second object with the
     * same address maps to the same row.
     */
    @PrimaryKey
    private String serverIp;
    private String type;
    private boolean isConnectionFailed;
    private boolean isActive;
    private long Letancy;
    private boolean Reachable;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public Server() {
    }

    /**
     * Leaves the failure and reachability flags false and Letancy 0 until their setters run.
     */
    public Server(String serverNameStr, String serverIp, String type, boolean isActive) {
        this.serverNameStr = serverNameStr;
        this.type = type;
        this.serverIp = serverIp;
        this.isActive = isActive;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }



    public boolean isConnectionFailed() {
        return isConnectionFailed;
    }

    public void setConnectionFailed(boolean connectionFailed) {
        isConnectionFailed = connectionFailed;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public long getLetancy() {
        return Letancy;
    }

    public void setLetancy(long letancy) {
        Letancy = letancy;
    }

    public boolean isReachable() {
        return Reachable;
    }

    public void setReachable(boolean reachable) {
        Reachable = reachable;
    }
}
