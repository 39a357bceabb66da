/*
 * Runs one SSL-VPN tunnel at a time. A start command finds the profile by UUID, and connect reads
 * the saved credentials, then opens the tunnel and logs in on a worker thread. Every state change
 * goes through setState. setState only applies while that tunnel is still mTunnel, and it posts
 * mNotify to the main thread so that each registered VPNConnector refreshes. Screens bind through
 * LocalBinder to read the state, byte counts and elapsed time, and to show the credential prompt
 * that connect left behind.
 */
package app.quarirex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.quarirex.VpnProfile;
import app.quarirex.update.UserPreferences;
import sslvpn.Tunnel;

/**
 * Connects to a profile's server through the SSL-VPN tunnel with the saved user name and password.
 * Connection states, as the screens read them: 4 connecting, 1 authentication, 3 authenticated,
 * 5 connected, 6 disconnected.
 */
public class OpenVpnService extends VpnService {

    public static final String TAG = "OpenVpnService";
    public Date startTime;
    /**
     * Starts at 6, disconnected, and stays there until a connect publishes a tunnel.
     */
    private int mConnectionState = 6;
    private Tunnel mTunnel;
    private String mPrompt;
    private AlertDialog mDialog;
    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so mNotify can iterate on the main thread while connectors are added or
     * removed.
     */
    private final List<VPNConnector> mConnectors = new CopyOnWriteArrayList<>();

    private final Runnable mNotify = new Runnable() {
        @Override
        public void run() {
            for (VPNConnector connector : mConnectors) {
                connector.update();
            }
        }
    };

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // In-app bindings such as VPNConnector's get the LocalBinder. Only a bind with the
        // SERVICE_INTERFACE action, as the system uses, gets VpnService's own binder.
        return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The UUID extra is keyed by the package name plus ".UUID". A missing or unknown UUID
        // starts nothing.
        VpnProfile profile = ProfileManager.get(intent.getStringExtra(getPackageName() + ".UUID"));
        if (profile != null) {
            connect(profile);
        }
        return START_NOT_STICKY;
    }

    private void connect(VpnProfile profile) {
        // Any running tunnel is stopped first, so the calls its thread makes later fail in
        // setState and cannot overwrite the new connection's state.
        stopVPN();
        UserPreferences prefs = UserPreferences.getInstance(this);
        final String user = prefs.getString("pre_user_name", "");
        final String password = prefs.getString("pre_password", "");
        // Missing credentials leave the state at 6. They only store a prompt for startActiveDialog
        // to show later.
        if (user.isEmpty() || password.isEmpty()) {
            mPrompt = "Please input username/password!";
            return;
        }
        final Tunnel tunnel = new Tunnel(profile.mServerName, 443);
        // The tunnel must be published before the first setState, because setState accepts only
        // the current tunnel.
        synchronized (this) {
            mTunnel = tunnel;
        }
        setState(tunnel, 4);
        new Thread() {
            @Override
            public void run() {
                try {
                    tunnel.open();
                    // A good login moves the state 4, 1, 3, then 5, and each step posts its own
                    // update to the connectors.
                    setState(tunnel, 1);
                    if (tunnel.login(user, password)) {
                        setState(tunnel, 3);
                        // Only a tunnel that is still current reports success. If stopVPN ran
                        // during login, both the connected state and "Success" are dropped.
                        if (setState(tunnel, 5)) {
                            broadcast("Success");
                        }
                        return;
                    }
                } catch (IOException e) {
                    Log.d(TAG, "connect: " + e.getMessage());
                }
                // Reached after an IOException or a refused login. close may run a second time
                // here when stopVPN has already closed this tunnel.
                tunnel.close();
                // The error is broadcast only if no stop or new connect replaced this tunnel
                // first.
                if (setState(tunnel, 6)) {
                    broadcast("Error");
                }
            }
        }.start();
    }

    /**
     * Changes the state while the tunnel is the running one; false once it was stopped.
     */
    private synchronized boolean setState(Tunnel tunnel, int state) {
        // An identity check: a tunnel that was replaced or stopped changes nothing, and its caller
        // learns this from the false result.
        if (mTunnel != tunnel) {
            return false;
        }
        mConnectionState = state;
        if (state == 5) {
            // startTime marks when the connection came up; it is the start value that
            // formatElapsedTime expects.
            startTime = new Date();
        } else if (state == 6) {
            // Clearing mTunnel makes 6 final for this tunnel: any later setState from its thread
            // returns false.
            mTunnel = null;
        }
        // The update is posted rather than run here, so connectors always update on the main
        // thread, even when the worker changes the state.
        mHandler.post(mNotify);
        return true;
    }

    private void broadcast(String message) {
        Intent intent = new Intent("app.onionvpn.VPN_ERRORS");
        intent.putExtra("app.ringer.EXTRA_TYPE", mConnectionState);
        intent.putExtra("com.ringer.EXTRA_MESSAGE", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public synchronized void stopVPN() {
        Tunnel tunnel = mTunnel;
        if (tunnel != null) {
            // setState clears mTunnel before close, so the worker finds itself stopped and sends
            // no "Error".
            setState(tunnel, 6);
            tunnel.close();
        }
    }

    public synchronized int getConnectionState() {
        return mConnectionState;
    }

    synchronized long getBytesIn() {
        // Returns 0 while no tunnel runs. After a stop the count falls, and VPNConnector's rate
        // turns that drop into 0.
        return mTunnel == null ? 0 : mTunnel.getBytesIn();
    }

    synchronized long getBytesOut() {
        return mTunnel == null ? 0 : mTunnel.getBytesOut();
    }

    public static String formatElapsedTime(long start) {
        // The start is in milliseconds. For example, a start 90000 ms ago gives 90 s, which is
        // formatted as 01:30.
        return DateUtils.formatElapsedTime((System.currentTimeMillis() - start) / 1000);
    }

    /**
     * Shows on the activity the prompt that the connection waits on, if any: the user name and
     * password when none were saved.
     */
    public void startActiveDialog(Activity activity) {
        if (mPrompt != null) {
            // The dialog has only an OK button. The prompt is cleared once shown, so each prompt
            // appears a single time.
            mDialog = new AlertDialog.Builder(activity).setMessage(mPrompt).setPositiveButton(android.R.string.ok, null).show();
            mPrompt = null;
        }
    }

    void stopActiveDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    void addConnector(VPNConnector connector) {
        mConnectors.add(connector);
    }

    void removeConnector(VPNConnector connector) {
        mConnectors.remove(connector);
    }
}
