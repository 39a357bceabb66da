/*
 * Shows the splash layout, starts one network request for a JSON config, and polls a flag until
 * that request has answered. Either of LoadData's listeners sets isLoaded; the delayed runnable
 * then starts RegistrationActivity and finishes this screen. A successful answer saves the
 * config's "iTelAPI" string under "base_url".
 */
package app.quarirex.update;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import app.quarirex.R;
import app.quarirex.core.OpenVpnService;
import app.quarirex.core.VPNConnector;
import app.quarirex.update.base.BaseActivity;
import app.quarirex.update.helpers.Constants;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the splash, fetches the config holding the API base address, then moves on after 1500 ms
 * once the config has answered.
 */
public class SplashActivity extends BaseActivity {

    private VPNConnector mConn;

    private int mConnectionState = 6;

    /**
     * Set by LoadData's success or error listener; Volley delivers both on the main thread, where
     * the polling runnable reads it.
     */
    private boolean isLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String deviceID =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);


        String userNameFb = UserPreferences.getInstance(SplashActivity.this).getString("pre_user_name_firebase", "");

        LoadData();
        // The switch waits 1500 ms, and then for LoadData's answer, so "base_url" is saved first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reposts itself every 100 ms until loaded. Example: an answer at 1720 ms fails
                // the checks at 1500, 1600 and 1700, and the switch happens at the 1800 ms check.
                if (!isLoaded) {
                    new Handler().postDelayed(this, 100);
                    return;
                }
                Intent intent = new Intent(SplashActivity.this,RegistrationActivity.class);
                startActivity(intent);
                finish();
            }
        },1500);

    }

    private void LoadData() {

        final RequestQueue queue = Volley.newRequestQueue(this);
        // Clearing this queue's cache, together with setShouldCache(false) below, makes each
        // launch fetch the config from the network.
        queue.getCache().clear();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.PASTEBIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue serves only this request, so stopping it here ends its
                        // dispatcher threads; the error path does the same.
                        queue.stop();
                        // Set before parsing, so a body that is not valid JSON or lacks "iTelAPI"
                        // still lets the splash move on, leaving "base_url" as it was.
                        isLoaded = true;
                        try {
                            JSONObject config = new JSONObject(response);
                            String baseUrl=config.getString("iTelAPI");

                          UserPreferences.getInstance(SplashActivity.this).saveString("base_url", baseUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            // On a network error "base_url" keeps whatever value it had.
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                isLoaded = true;
            }
        });

        stringRequest.setShouldCache(false);

        queue.add(stringRequest);
    }


    @Override
    protected void onResume() {

        super.onResume();

    }

    private void disconnected() {
        try {
            if (mConn.service != null) {
                mConn.service.stopVPN();
            }
            UserPreferences.getInstance(SplashActivity.this).saveBoolean("pre_is_connected", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void updateUI(OpenVpnService service) {
        int connectionState = service.getConnectionState();
        service.startActiveDialog(this);
        if (mConnectionState != connectionState) {
            mConnectionState = connectionState;
        }
    }
}
