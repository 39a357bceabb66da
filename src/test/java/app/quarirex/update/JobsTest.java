/*
 * Runs each job of the app end to end under Robolectric. setUp builds a Host, which starts the
 * local servers once per JVM and sets up the service. Each test drives the screens through Host's
 * launches and clicks, then waits with runUntil or fixed steps until the UI, the service state or
 * the saved preferences show the expected result. tearDown closes the Host so that late answers
 * and open activities cannot reach the next test.
 */
package app.quarirex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.quarirex.R;
import app.quarirex.core.OpenVpnService;
import io.realm.Realm;

/**
 * One test a job of the app, run through the stand-ins with Host playing Android.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private Host host;
    private UserPreferences prefs;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Giving UserPreferences the application context here also lets RestClient's null-context
        // lookup find the same file.
        prefs = UserPreferences.getInstance(host.app);
    }

    @After
    public void tearDown() {
        // Without close, answers still in flight could reach the next test's screens.
        host.close();
    }

    /**
     * Polled by runUntil, so the label is read afresh on each check.
     */
    private BooleanSupplier status(final ConnectFragmentLite screen, final String text) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return screen.mBinding.tvStatus.getText().toString().equals(text);
            }
        };
    }

    /**
     * Clicking with both fields filled starts the connection. The caller decides what to wait for.
     */
    private ConnectFragmentLite connect(String user, String password) {
        ConnectFragmentLite screen = host.start();
        screen.mBinding.editUser.setText(user);
        screen.mBinding.editPassword.setText(password);
        screen.mBinding.btnConnectDisconnect.performClick();
        return screen;
    }

    @Test
    public void splashSavesBaseUrlAndOpensTheConnectScreen() {
        // Built outside Host's stack, so only the looper is driven by hand. The activity it starts
        // is picked up by Host's next step.
        Robolectric.buildActivity(SplashActivity.class).create();
        // 1.5 s of looper time lets the splash's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        // The next screen may not start before base_url is saved: either nothing was started yet,
        // or the URL is already there.
        assertTrue(shadowOf(host.app).peekNextStartedActivity() == null || !prefs.getString("base_url", "").isEmpty());
        host.awaitServerList();
        // The saved base URL is the login API address that the pastebin document gives.
        assertEquals("http://127.0.0.1:8089/api/", prefs.getString("base_url", ""));
        // On this first launch the connect screen is found inside RegistrationActivity.
        assertTrue(host.topActivity() instanceof RegistrationActivity);
    }

    @Test
    public void connectScreenKeepsActiveServersAndMarksReachableOnes() {
        // The expiry label must come from these saved values alone.
        prefs.saveString("pre_expiry_date", "31-Dec-2027");
        prefs.saveString("pre_expiry_days", "380");
        // A row that the downloaded list does not name, which the refresh must remove.
        Realm.getDefaultInstance().insertOrUpdate(new Server("Gone", "127.0.0.9", "free", true));

        ConnectFragmentLite screen = host.start();

        assertEquals("Expiry Date: 31-Dec-2027", screen.mBinding.expiryview.getText().toString());
        assertEquals("App version: 1.0.1", screen.mBinding.tvVersion.getText().toString());
        Realm realm = Realm.getDefaultInstance();
        // Each kept row is marked by reachability: the gateway's address answers and the second
        // address does not.
        assertTrue(realm.where(Server.class).equalTo("serverIp", "127.0.0.1").findFirst().isReachable());
        assertFalse(realm.where(Server.class).equalTo("serverIp", "127.0.0.2").findFirst().isReachable());
        // Neither the third listed address nor the seeded row survives the refresh.
        assertNull(realm.where(Server.class).equalTo("serverIp", "127.0.0.3").findFirst());
        assertNull(realm.where(Server.class).equalTo("serverIp", "127.0.0.9").findFirst());
    }

    @Test
    public void connectReachesConnectedWithDisconnectButton() {
        ConnectFragmentLite screen = connect("demo", "demo123");
        // Waits through the whole open, login and connected sequence until the label says
        // Connected.
        host.runUntil(status(screen, "Connected"));

        assertEquals("Disconnect", screen.mBinding.btnConnectDisconnect.getText().toString());
        assertFalse(screen.mBinding.editUser.isEnabled());
        // The server field shows the chosen server's name, not its address.
        assertEquals("Loopback Gateway", screen.mBinding.editServer.getText().toString());
        assertTrue(screen.mBinding.speedtextd.getText().toString().startsWith("\u2193"));
        assertTrue(screen.mBinding.speedtextu.getText().toString().startsWith("\u2191"));
        // The typed user name is saved under the key that OpenVpnService.connect reads.
        assertEquals("demo", prefs.getString("pre_user_name", ""));
    }

    @Test
    public void connectWithoutUserOrPasswordToastsAndStartsNothing() {
        // Makes bindService fail for OpenVpnService, so the screen runs without a bound service.
        shadowOf(host.app).declareComponentUnbindable(new ComponentName(host.app, OpenVpnService.class));
        connect("demo", "");
        // The toast has the same text as OpenVpnService's own credential prompt.
        assertEquals("Please input username/password!", ShadowToast.getTextOfLatestToast());
        // With credentials missing, no activity is started, so no consent request either.
        assertNull(shadowOf(host.app).peekNextStartedActivity());
    }

    @Test
    public void expiryIsShownSavedAndNavigationOpens() {
        final ConnectFragmentLite screen = connect("demo", "demo123");
        host.runUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Waits until NavigationActivity is on top and pre_is_connected is set.
                return host.topActivity() instanceof NavigationActivity && prefs.getBoolean("pre_is_connected", false);
            }
        });

        // The label shows the date from the login API answer, and the same date is saved.
        assertEquals("Valid Until:31-Dec-2027", screen.mBinding.expiryview.getText().toString());
        assertEquals("31-Dec-2027", prefs.getString("pre_expiry_date", ""));
        // The days are saved as a string; a future date gives a positive count.
        assertTrue(Integer.parseInt(prefs.getString("pre_expiry_days", "")) > 0);
        assertTrue(prefs.getBoolean("pre_user_is_login", false));
    }

    @Test
    public void unknownPasswordLeavesExpiryEmpty() {
        ConnectFragmentLite screen = host.start();
        screen.mBinding.editPassword.setText("nobody");
        // Called directly, with no connect, so only the login API call runs.
        screen.GetExpiry();
        // Twenty steps, 2 s of looper time, let the answer arrive; neither the label nor the saved
        // date may change.
        for (int i = 0; i < 20; i++) {
            host.step();
        }
        assertEquals("", screen.mBinding.expiryview.getText().toString());
        assertEquals("", prefs.getString("pre_expiry_date", ""));
    }

    @Test
    public void disconnectReturnsToDisconnected() {
        ConnectFragmentLite screen = connect("demo", "demo123");
        host.runUntil(status(screen, "Connected"));
        // A second click on the same button disconnects.
        screen.mBinding.btnConnectDisconnect.performClick();
        host.runUntil(status(screen, "Disconnected"));

        // The service itself reports 6, not only the label.
        assertEquals(6, host.service.getConnectionState());
        assertEquals("Connect", screen.mBinding.btnConnectDisconnect.getText().toString());
        assertTrue(screen.mBinding.editUser.isEnabled());
    }

    @Test
    public void refusedCredentialsEndInErrorToastAndDisconnected() {
        // With this password the login step fails, so the worker thread closes the tunnel and sets
        // state 6.
        final ConnectFragmentLite screen = connect("demo", "wrong");
        host.runUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "Could not connect to any server".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The failure toast is awaited first, then the label in turn.
        host.runUntil(status(screen, "Disconnected"));
        assertEquals("Connect", screen.mBinding.btnConnectDisconnect.getText().toString());
    }

    @Test
    public void noServerReadyWaitsForTheListThenConnects() throws Exception {
        ConnectFragmentLite screen = host.start();
        Thread.sleep(300);
        Realm realm = Realm.getDefaultInstance();
        // Emptying both Realm and the screen's list leaves the click with no server to use.
        for (Server server : realm.where(Server.class).findAll()) {
            server.deleteFromRealm();
        }
        screen.serverListForConnection.clear();
        screen.mBinding.editUser.setText("demo");
        screen.mBinding.editPassword.setText("demo123");
        screen.mBinding.btnConnectDisconnect.performClick();

        // With no server the field says so, and a progress dialog stays up while the list is
        // fetched again.
        assertEquals("No Server Available", screen.mBinding.editServer.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Each step must return within 2.5 s of real time, so waiting for the list must not block
        // the main thread. Up to 100 steps are allowed.
        for (int i = 0; i < 100 && !status(screen, "Connected").getAsBoolean(); i++) {
            long start = System.currentTimeMillis();
            host.step();
            assertTrue(System.currentTimeMillis() - start < 2500);
        }
        assertEquals("Connected", screen.mBinding.tvStatus.getText().toString());
        // The dialog closes once the connection is made.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private Fragment tab(NavigationActivity navigation) {
        // The step lets the committed fragment transaction run before the lookup.
        host.step();
        return navigation.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
    }

    @Test
    public void tabsOpenSettingsAndPrivacyAndBackStepsOutOnce() {
        // Launched first, so NavigationActivity opens above another activity.
        host.launch(RegistrationActivity.class);
        // Set before the launch so NavigationActivity treats the user as logged in and stays open.
        prefs.saveBoolean("pre_user_is_login", true);
        NavigationActivity navigation = host.launch(NavigationActivity.class);
        BottomNavigationView navView = navigation.findViewById(R.id.nav_view);

        navigation.setNavTab(R.id.ic_settings);
        FragmentSettings settings = (FragmentSettings) tab(navigation);
        assertNotNull(navView.getMenu().findItem(R.id.ic_settings).getIcon());
        // Each tap flips pre_reconnect and swaps the toggle drawable to match.
        settings.ivReconnect.performClick();
        assertTrue(prefs.getBoolean("pre_reconnect", false));
        assertEquals(R.drawable.toggle_on, shadowOf(settings.ivReconnect.getDrawable()).getCreatedFromResId());
        settings.ivReconnect.performClick();
        assertFalse(prefs.getBoolean("pre_reconnect", true));
        assertEquals(R.drawable.toggle_off, shadowOf(settings.ivReconnect.getDrawable()).getCreatedFromResId());

        navigation.setNavTab(R.id.ic_privacy);
        assertTrue(tab(navigation) instanceof PrivacyPolicyFragment);
        // The first back from a tab returns to the main tab, which shows no fragment, and keeps
        // the activity open.
        navigation.onBackPressed();
        assertEquals(R.id.ic_main, navView.getSelectedItemId());
        assertNull(tab(navigation));
        assertFalse(navigation.isFinishing());

        // A second back from the main tab finishes the activity.
        navigation.onBackPressed();
        assertTrue(navigation.isFinishing());
        host.step();
        host.step();
        // Two steps tear down the finishing activities. Afterwards pref_back_pressed is cleared,
        // no activity is left, and every service binding is released.
        assertFalse(prefs.getBoolean("pref_back_pressed", true));
        assertNull(host.topActivity());
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void logoutAndNotLoggedInStartEndInRegistration() {
        // Runs once by logging out from the tab and once by starting while not logged in; both
        // must end on RegistrationActivity.
        for (boolean loggedIn : new boolean[] {true, false}) {
            prefs.saveBoolean("pre_user_is_login", loggedIn);
            prefs.saveBoolean("pre_reconnect", true);
            final NavigationActivity navigation = host.launch(NavigationActivity.class);
            if (loggedIn) {
                navigation.setNavTab(R.id.ic_logout);
            }
            // pre_reconnect is cleared at once, before any step runs.
            assertFalse(prefs.getBoolean("pre_reconnect", true));
            host.runUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return host.topActivity() instanceof RegistrationActivity;
                }
            });
            // The navigation activity must be destroyed, not merely covered.
            assertTrue(navigation.isDestroyed());
            assertFalse(prefs.getBoolean("pre_user_is_login", true));
        }
    }

    @Test
    public void oMainActivityHostsTheConnectScreenAndStepsBackOnce() {
        OMainActivity main = host.launch(OMainActivity.class);
        // The activity shows the connect screen in R.id.container, where connectScreen looks for
        // it.
        assertNotNull(host.connectScreen());
        assertFalse(main.isFinishing());

        // With the flag set, the next OMainActivity finishes at once and clears the flag.
        prefs.saveBoolean("pref_back_pressed", true);
        OMainActivity second = host.launch(OMainActivity.class);
        assertTrue(second.isFinishing());
        assertFalse(prefs.getBoolean("pref_back_pressed", true));
    }

    @Test
    public void spinnerDialogShowsAndATapClosesIt() {
        FragmentActivity activity = host.launch(RegistrationActivity.class);
        final int[] checked = {-1};
        ArrayList<Server> servers = new ArrayList<>();
        servers.add(new Server("Loopback Gateway", "127.0.0.1", "free", true));
        // The listener records the position that a tap reports.
        SpinnerDialogFragment dialog = SpinnerDialogFragment.getInstance(-1, servers, new SpinnerItemCheckListener() {
            @Override
            public void onCheckChange(int position) {
                checked[0] = position;
            }
        });
        dialog.show(activity.getFragmentManager(), SpinnerDialogFragment.TAG);
        // The step lets the dialog's view and list be laid out before the tap.
        host.step();
        RecyclerView list = dialog.getView().findViewById(R.id.rvSpinner);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, checked[0]);
        // Choosing an item does not close the dialog.
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(R.style.DialogAnimation, dialog.getDialog().getWindow().getAttributes().windowAnimations);

        // A tap on the dialog's own view closes it, and after a step the fragment has no dialog.
        dialog.getView().performClick();
        host.step();
        assertNull(dialog.getDialog());
    }

    @Test
    public void startTabShowsItsLayout() {
        FragmentActivity activity = host.launch(RegistrationActivity.class);
        StartTab1Fragment fragment = new StartTab1Fragment();
        // commitNow attaches the fragment before the assertion, with no step needed.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        assertTrue(fragment.getView().isShown());
    }

    @Test
    public void imageLoaderShowsTheDrawable() {
        FragmentActivity activity = host.launch(RegistrationActivity.class);
        final ImageView imageView = new ImageView(activity);
        activity.addContentView(imageView, new ViewGroup.LayoutParams(48, 48));
        // The drawable is set after this call returns, so the test waits until one appears.
        CustomBindingAdapter.loadImage(imageView, R.drawable.dd2);
        host.runUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return imageView.getDrawable() != null;
            }
        });
    }
}
