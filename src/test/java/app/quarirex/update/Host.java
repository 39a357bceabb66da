/*
 * Drives the app inside Robolectric the way Android would. It keeps its own stack of activity
 * controllers, opens each activity the app asks for, and hands started services to the one
 * OpenVpnService it built. step is the heartbeat: each call advances the main looper 100 ms,
 * delivers queued services and activities, and tears down finishing activities. It then sleeps 20
 * ms of real time so worker threads progress. Tests wait with runUntil or step and end with close.
 */
package app.quarirex.update;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.quarirex.R;
import app.quarirex.core.OpenVpnService;
import standin.Gateway;
import standin.PastebinServer;

/**
 * Android's part, which Robolectric leaves to its caller: opens the activities that the app
 * starts, starts and binds OpenVpnService, and runs the main looper while the network answers.
 * The start command and the tests share it.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    public final OpenVpnService service;
    /**
     * Ordered bottom to top; only the top controller is resumed.
     */
    private final List<ActivityController<?>> stack = new ArrayList<>();

    public Host() throws Exception {
        // The first Host in the JVM starts the gateway and the pastebin server and points the app
        // at them. Constants reads the property once, so it must be set before that class loads.
        if (System.getProperty("quarirex.pastebin") == null) {
            Gateway.start();
            PastebinServer.start();
            System.setProperty("quarirex.pastebin", PastebinServer.PASTEBIN_URL);
        }
        // One instance serves both paths: step passes it start commands, and every bind request
        // receives its binder.
        service = Robolectric.setupService(OpenVpnService.class);
        Intent bind = new Intent(app, OpenVpnService.class);
        // The bind intent has no action, so onBind returns the LocalBinder, and every bindService
        // from a VPNConnector reaches this same service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(app, OpenVpnService.class), service.onBind(bind));
    }

    /** Launches the app and runs it until the connect screen has its server list. */
    public ConnectFragmentLite start() {
        launch(SplashActivity.class);
        return awaitServerList();
    }

    public ConnectFragmentLite awaitServerList() {
        runUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return connectScreen() != null && !connectScreen().serverListForConnection.isEmpty();
            }
        });
        return connectScreen();
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        return activityClass.cast(open(new Intent(app, activityClass)));
    }

    private Activity open(Intent intent) {
        if (intent.getComponent() == null) {
            // Android's own VPN consent dialog (VpnService.prepare): the user accepts.
            shadowOf(top().get()).receiveResult(intent, Activity.RESULT_OK, null);
            return top().get();
        }
        // Pauses the old top before the new activity resumes, as Android does.
        if (!stack.isEmpty()) {
            top().pause();
        }
        try {
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume and makes the activity visible, so the new
            // controller becomes the resumed top.
            stack.add(Robolectric.buildActivity(activityClass, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return top().get();
    }

    public Activity topActivity() {
        return stack.isEmpty() ? null : top().get();
    }

    private ActivityController<?> top() {
        return stack.get(stack.size() - 1);
    }

    /** The connect screen of the activity on top, if it shows one. */
    public ConnectFragmentLite connectScreen() {
        Activity activity = topActivity();
        if (activity instanceof FragmentActivity) {
            Object fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
            return fragment instanceof ConnectFragmentLite ? (ConnectFragmentLite) fragment : null;
        }
        return null;
    }

    /** Runs the app in steps of 100 ms until the condition holds; fails after 20 s. */
    public void runUntil(BooleanSupplier condition) {
        // A wall-clock limit rather than looper time, because the tunnel and network threads run
        // in real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The app did not get there in 20 s");
            }
            step();
        }
    }

    /**
     * Lets the answers still on the way arrive, so that none reaches the next test, then ends the
     * activities still open, as Android does when the app's task is closed.
     */
    public void close() {
        // 25 steps advance the looper 2.5 s and give at least 0.5 s of real time.
        for (int i = 0; i < 25; i++) {
            step();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = stack.get(i);
            // Only the top controller is resumed, so it is the only one that needs pausing before
            // stop.
            if (i == stack.size() - 1) {
                controller.pause();
            }
            controller.stop().destroy();
        }
        stack.clear();
    }

    public void step() {
        // Robolectric's paused main looper only runs posted work when its clock moves.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Intent intent;
        // Robolectric records startService without running the service, so each intent is passed
        // to onStartCommand here. startId is always 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
        // Each started activity is opened on top. Services it starts in its setup wait for the
        // next step.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            open(intent);
        }
        // Iterates over a copy because finished controllers are removed inside the loop.
        for (ActivityController<?> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                boolean wasTop = controller == top();
                if (wasTop) {
                    controller.pause();
                }
                controller.stop().destroy();
                stack.remove(controller);
                // The activity now on top resumes, as Android does after the one above it
                // finishes.
                if (wasTop && !stack.isEmpty()) {
                    top().resume();
                }
            }
        }
        try {
            // Real time for the worker threads, which the looper clock does not move.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
