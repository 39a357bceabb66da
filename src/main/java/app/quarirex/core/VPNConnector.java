/*
 * Binds to OpenVpnService when built and, once connected, registers itself so that the service's
 * state changes call update. Each update computes download and upload rates from the byte counts
 * since the previous update, passes the service to onUpdate on the main thread, and queues itself
 * again a second later. unbind stops the ticks, deregisters from the service and releases the
 * binding.
 */
package app.quarirex.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Binds to OpenVpnService and calls onUpdate on the UI thread when its state changes and about
 * once a second while bound.
 */
public abstract class VPNConnector {

    /**
     * Null until the binding connects, and again after unbind or a lost connection. update does
     * nothing while it is null.
     */
    public OpenVpnService service;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The byte counts and elapsed-realtime milliseconds of the previous update, which the next
     * rate is measured from. The first update measures from 0.
     */
    private long mLastIn, mLastOut, mLastTime;
    private String mByteCountSummary = "\u21930 kb/s";
    private String mByteCountSummary2 = "\u21910 kb/s";

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            // Registering lets the service's state changes call update at once, without waiting
            // for the next tick.
            service.addConnector(VPNConnector.this);
            update();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public VPNConnector(Context context, boolean isActivity) {
        mContext = context;
        context.bindService(new Intent(context, OpenVpnService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    void update() {
        // Removing the pending tick first keeps exactly one tick queued, however often update is
        // called.
        mHandler.removeCallbacks(mTick);
        if (service == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long in = service.getBytesIn();
        long out = service.getBytesOut();
        // Keeps the interval passed to rate above zero; on an equal time the old summaries stay.
        if (now > mLastTime) {
            mByteCountSummary = "\u2193" + rate(in - mLastIn, now - mLastTime) + " kb/s";
            mByteCountSummary2 = "\u2191" + rate(out - mLastOut, now - mLastTime) + " kb/s";
        }
        mLastIn = in;
        mLastOut = out;
        mLastTime = now;
        onUpdate(service);
        mHandler.postDelayed(mTick, 1000);
    }

    private static long rate(long bytes, long millis) {
        // Gives KiB per second. For example, 2048 bytes in 1000 ms gives 2048*1000/1024/1000 = 2.
        // A count that fell, such as 0 after the tunnel closed, gives 0.
        return Math.max(0, bytes) * 1000 / 1024 / millis;
    }

    /** Download rate since the last update. */
    public String getByteCountSummary() {
        return mByteCountSummary;
    }

    /** Upload rate since the last update. */
    public String getByteCountSummary2() {
        return mByteCountSummary2;
    }

    public void stopActiveDialog() {
        if (service != null) {
            service.stopActiveDialog();
        }
    }

    public void unbind() {
        mHandler.removeCallbacks(mTick);
        if (service != null) {
            service.removeConnector(this);
            service = null;
        }
        mContext.unbindService(mConnection);
    }
}
