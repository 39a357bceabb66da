/*
 * Hosts the bottom-navigation screen, swapping tab fragments into one container and writing VPN
 * state to preferences. onCreate sends a logged-out user through logoutUser, builds the tabs, and
 * binds a connector whose updates call connecting, connected or disconnected, each of which writes
 * "pre_is_connected". Each onResume binds a second connector that onPause unbinds; the first stays
 * bound until onDestroy. Logout clears the stored session and, 500 ms later, opens
 * RegistrationActivity and finishes.
 */
package app.quarirex.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.TextView;

import app.quarirex.R;
import app.quarirex.core.OpenVpnService;
import app.quarirex.core.VPNConnector;
import app.quarirex.update.base.BaseActivity;
import app.quarirex.update.models.ApiResponse;

import retrofit2.Call;

public class NavigationActivity extends BaseActivity {

    private TextView mTextMessage;
    BottomNavigationView navView;
    private VPNConnector mConn;
    private VPNConnector mStateConn;
    private boolean isConnected = false;
    /**
     * Starts at 6, the state onUpdate maps to disconnected(); updateUI overwrites it with each new
     * state.
     */
    private int mConnectionState = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // logoutUser only posts its finish 500 ms ahead, so the layout and connector below are
        // still set up for a logged-out user.
        if (!isFinishing()) {
            boolean isLogin = UserPreferences.getInstance(NavigationActivity.this).getBoolean("pre_user_is_login", false);
            if (!isLogin) {
                logoutUser();
            }
        }
            setContentView(R.layout.itel_activity_navigation);

            navView = findViewById(R.id.nav_view);
            navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

            if (mConn == null) {
                // The same connector also goes into mStateConn, so onDestroy can still unbind it
                // after onResume reassigns mConn.
                mConn = mStateConn = new VPNConnector(this, false) {
                    @Override
                    public void onUpdate(OpenVpnService service) {
                        // Connection states: 4 connecting, 5 connected, 6 disconnected
                        if (mConn.service != null) {
                            if (mConn.service.getConnectionState() == 4) {
                                connecting();
                            } else if (mConn.service.getConnectionState() == 5) {
                                connected();
                            } else if (mConn.service.getConnectionState() == 6) {
                                disconnected();
                            }
                        }
                    }
                };
            }
        }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    /**
     * Replaces whatever fragment fills the container; commit() schedules the transaction rather
     * than running it before returning.
     */
    private void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentcontainer, fragment).commit();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item selected; an id outside these four cases
            // returns false and leaves the selection as it was.
            switch (item.getItemId()) {
                // The main tab swaps its icon and takes the other tab's fragment out of the container.
                case R.id.ic_main:
                    item.setIcon(R.drawable.main_active);
                    Fragment tabFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
                    if (tabFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(tabFragment).commit();
                    }
                    return true;
                case R.id.ic_settings:
                    item.setIcon(R.drawable.setting_active);
                    Fragment settingsFragment = new FragmentSettings();
                    openFragment(settingsFragment);
                    return true;
                case R.id.ic_privacy:
                    item.setIcon(R.drawable.privacy_policy_active);
                    Fragment policyFragment = new PrivacyPolicyFragment();
                    openFragment(policyFragment);
                    return true;
                case R.id.ic_logout:
                    logoutUser();
                    return true;
            }
            return false;
        }
    };
    Call<ApiResponse> apiCall;

    /**
     * Resets reconnect, the connected flag and the server position at once. The login flag is
     * cleared only in the delayed step, together with the VPN stop, the switch to
     * RegistrationActivity and finish(). new Handler() uses the calling thread's looper, here the
     * main thread.
     */
    private void logoutUser() {
        UserPreferences.getInstance(NavigationActivity.this).saveBoolean("pre_reconnect", false);
        UserPreferences.getInstance(NavigationActivity.this).saveBoolean("pre_is_connected", false);
        UserPreferences.getInstance(NavigationActivity.this).saveInteger("pre_server_position", 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                UserPreferences.getInstance(NavigationActivity.this).saveBoolean("pre_user_is_login", false);
                disconnected();
                RegistrationActivity.getInstance(NavigationActivity.this);
                finish();
            }
        }, 500);
    }

    /**
     * Stops the VPN only when the connector's service is bound, then stores "pre_is_connected" as
     * false; an exception is printed and swallowed, so logout still reaches RegistrationActivity.
     */
    private void disconnected() {
        try {
            if (mConn.service != null) {
                mConn.service.stopVPN();
            }

            isConnected = false;
            UserPreferences.getInstance(NavigationActivity.this).saveBoolean("pre_is_connected", isConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connecting counts as not connected: the flag turns true only when state 5 reaches
     * connected().
     */
    private void connecting() {
        try {
            isConnected = false;
            UserPreferences.getInstance(NavigationActivity.this).saveBoolean("pre_is_connected", isConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connected() {
        try {
            isConnected = true;
            UserPreferences.getInstance(NavigationActivity.this).saveBoolean("pre_is_connected", isConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy(){
        // Unbinds the connector made in onCreate; the resumed one in mConn was unbound by onPause.
        mStateConn.unbind();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // On the main tab, back leaves the screen and sets "pref_back_pressed", which
        // OMainActivity and RegistrationActivity read in onResume to go back once more. On other
        // tabs, back only selects the main tab, which runs the ic_main case and removes the shown
        // fragment.
        if (navView.getSelectedItemId() == R.id.ic_main){
            super.onBackPressed();
            UserPreferences.getInstance(NavigationActivity.this).saveBoolean("pref_back_pressed", true);
        }else {
            setNavTab(R.id.ic_main);


        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Replaces the connector in mConn; the one made in onCreate stays bound until onDestroy and
        // still passes the state to connecting/connected/disconnected.
        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(OpenVpnService service) {
                updateUI(service);
            }
        };
    }
    @Override
    protected void onPause() {
        // Undoes onResume: stops the connector's active dialog and unbinds it before the
        // superclass pauses.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }
    public static void getInstance(Context context) {
        context.startActivity(new Intent(context, RegistrationActivity.class));
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, RegistrationActivity.class);
    }

    /**
     * Selecting an item this way runs the navigation listener just as a tap does.
     */
    public void setNavTab(int itemId){

        navView.setSelectedItemId(itemId);

    }
    /**
     * Runs on every state update: asks the service to show its active dialog on this activity each
     * time, and records the state only when it differs from the last one.
     */
    private void updateUI(OpenVpnService service) {
        int connectionState = service.getConnectionState();
        service.startActiveDialog(this);
        if (mConnectionState != connectionState) {
            mConnectionState = connectionState;
        }
    }

}
