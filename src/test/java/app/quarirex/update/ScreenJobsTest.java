package app.quarirex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.quarirex.R;

/**
 * Jobs 8 to 15: the tabs, logout, the second host of the connect screen and the smaller screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    private Host host;
    private UserPreferences prefs;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        prefs = UserPreferences.getInstance(host.app);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Fragment tab(NavigationActivity navigation) {
        host.step();
        return navigation.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
    }

    @Test
    public void tabsOpenSettingsAndPrivacyAndBackStepsOutOnce() {
        host.launch(RegistrationActivity.class);
        prefs.saveBoolean("pre_user_is_login", true);
        NavigationActivity navigation = host.launch(NavigationActivity.class);
        BottomNavigationView navView = navigation.findViewById(R.id.nav_view);

        navigation.setNavTab(R.id.ic_settings);
        FragmentSettings settings = (FragmentSettings) tab(navigation);
        assertNotNull(navView.getMenu().findItem(R.id.ic_settings).getIcon());
        settings.ivReconnect.performClick();
        assertTrue(prefs.getBoolean("pre_reconnect", false));
        assertEquals(R.drawable.toggle_on, shadowOf(settings.ivReconnect.getDrawable()).getCreatedFromResId());
        settings.ivReconnect.performClick();
        assertFalse(prefs.getBoolean("pre_reconnect", true));
        assertEquals(R.drawable.toggle_off, shadowOf(settings.ivReconnect.getDrawable()).getCreatedFromResId());

        navigation.setNavTab(R.id.ic_privacy);
        assertTrue(tab(navigation) instanceof PrivacyPolicyFragment);
        navigation.onBackPressed();
        assertEquals(R.id.ic_main, navView.getSelectedItemId());
        assertFalse(navigation.isFinishing());

        navigation.onBackPressed();
        assertTrue(navigation.isFinishing());
        host.step();
        host.step();
        assertFalse(prefs.getBoolean("pref_back_pressed", true));
        assertNull(host.topActivity());
    }

    @Test
    public void logoutAndNotLoggedInStartEndInRegistration() {
        for (boolean loggedIn : new boolean[] {true, false}) {
            prefs.saveBoolean("pre_user_is_login", loggedIn);
            prefs.saveBoolean("pre_reconnect", true);
            final NavigationActivity navigation = host.launch(NavigationActivity.class);
            if (loggedIn) {
                navigation.setNavTab(R.id.ic_logout);
            }
            assertFalse(prefs.getBoolean("pre_reconnect", true));
            host.runUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return host.topActivity() instanceof RegistrationActivity;
                }
            });
            assertTrue(navigation.isDestroyed());
            assertFalse(prefs.getBoolean("pre_user_is_login", true));
        }
    }

    @Test
    public void oMainActivityHostsTheConnectScreenAndStepsBackOnce() {
        OMainActivity main = host.launch(OMainActivity.class);
        assertNotNull(host.connectScreen());
        assertFalse(main.isFinishing());

        prefs.saveBoolean("pref_back_pressed", true);
        OMainActivity second = host.launch(OMainActivity.class);
        assertTrue(second.isFinishing());
        assertFalse(prefs.getBoolean("pref_back_pressed", true));
    }

    @Test
    public void spinnerDialogShowsAndATapClosesIt() {
        FragmentActivity activity = host.launch(RegistrationActivity.class);
        SpinnerDialogFragment dialog = SpinnerDialogFragment.getInstance(-1, new ArrayList<Server>(), null);
        dialog.show(activity.getFragmentManager(), SpinnerDialogFragment.TAG);
        host.step();
        assertTrue(dialog.getDialog().isShowing());
        assertNotNull(dialog.getView().findViewById(R.id.rvSpinner));
        assertEquals(R.style.DialogAnimation, dialog.getDialog().getWindow().getAttributes().windowAnimations);

        dialog.getView().performClick();
        host.step();
        assertNull(dialog.getDialog());
    }

    @Test
    public void startTabShowsItsLayout() {
        FragmentActivity activity = host.launch(RegistrationActivity.class);
        StartTab1Fragment fragment = new StartTab1Fragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        assertTrue(fragment.getView().isShown());
    }

    @Test
    public void imageLoaderShowsTheDrawable() {
        FragmentActivity activity = host.launch(RegistrationActivity.class);
        final ImageView imageView = new ImageView(activity);
        activity.addContentView(imageView, new ViewGroup.LayoutParams(48, 48));
        CustomBindingAdapter.loadImage(imageView, R.drawable.dd2);
        host.runUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return imageView.getDrawable() != null;
            }
        });
    }
}
