/*
 * Runs a VPN connect screen: it downloads a server list, stores the active entries in Realm, and
 * probes each one on port 443 in a background thread. When the user taps the button, it picks a
 * random server that has not failed. A VPNConnector callback passes service state to updateUI,
 * which switches the form between its connected and disconnected looks and, once per connection,
 * asks for the expiry date through Retrofit. serverList holds the entries parsed from the last
 * download, and serverListForConnection holds the copies that passed the probe. VPN error
 * broadcasts mark the current server as failed and start another pick.
 */
package app.quarirex.update;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import app.quarirex.R;
import app.quarirex.VpnProfile;
import app.quarirex.api.GrantPermissionsActivity;
import app.quarirex.core.FragCache;
import app.quarirex.core.OpenVpnService;
import app.quarirex.core.ProfileManager;
import app.quarirex.core.VPNConnector;
import app.quarirex.databinding.OnionFragmentConnectBinding;
import app.quarirex.update.helpers.Constants;
import app.quarirex.update.models.ApiResponse;
import app.quarirex.update.network.RestClient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectFragmentLite extends Fragment implements View.OnClickListener {
    protected static final String SEVERS_REF = "Servers";
    public static final String TAG = ConnectFragmentLite.class.getSimpleName();
    public OnionFragmentConnectBinding mBinding;
    Call<ApiResponse> apiCall;
    private Realm itelDB;
    private UserPreferences cache;
    private VPNConnector mConn;
    private EditText mDialogEntry;
    private Context mContext = null;
    private boolean connectAfterLoad;
    private String mServerName = null;
    private String mServerIp = null;
    private String mUserName = null;
    private String mPassword = null;
    private int mServerPosition = 0;
    private boolean isConnected = false;
    private boolean isConnecting = false;
    private Boolean mIsActive = false;
    private int mDaysLeft = 0;
    private String mUserNameFireBase = null;
    private String mPasswordFireBase = null;
    private String mUUID = null;
    /**
     * Active servers parsed from the latest download; rebuilt on each successful response and
     * refilled from reachable Realm rows by reactiveServers when empty.
     */
    List<Server> serverList = new ArrayList<>();
    /**
     * Pick candidates for selectRandomServer; checkLetancy replaces it with a CopyOnWriteArrayList
     * that its worker thread appends to, so the main thread can iterate it while entries arrive.
     */
    List<Server> serverListForConnection = new ArrayList<>();
    List<VpnProfile> allvpn = null;

    private String mDeviceId = "";

    /**
     * Last state applied by updateUI; starting at 6 means a first update that reports 6 redraws
     * nothing, while any other first state is drawn.
     */
    protected int mConnectionState = 6;
    private boolean isDisconnectedByUser = false;
    private boolean isPassword = false;

    protected ErrorReceiver errorReceiver;
    protected UserPreferences prefsManager;
    protected Server selectedServer;
    private AlertDialog mDialog;
    /**
     * Server last passed to handleNewVPNEntry; RemoveServerAndReconnect reads it, so an error
     * broadcast before any connect attempt finds it unset.
     */
    private Server currentServer;
    private Context con;
    private int mServerIcon;
    private int mTotalDays;

    /**
     * Makes GetExpiry run once per connection; each connect or disconnect tap clears it.
     */
    private boolean isExpiryPopulated = false;
    String mExpiryDays;

    public static ConnectFragmentLite newInstance() {
        return new ConnectFragmentLite();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Realm instances are tied to the thread that opened them, so this one serves only
        // main-thread code; checkLetancy opens its own for its worker.
        itelDB = Realm.getDefaultInstance();
        connectAfterLoad = false;
        con = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Takes the context from the container, so inflating without a parent container throws
        // here.
        mContext = container.getContext();
        cache = UserPreferences.getInstance(getActivity());
        // Forwards every service update to updateUI; the binding is released in onDestroyView.
        mConn = new VPNConnector(getActivity(), false) {
            @Override
            public void onUpdate(OpenVpnService service) {

                updateUI(service);
            }
        };
        mBinding = DataBindingUtil.inflate(inflater, R.layout.onion_fragment_connect, container, false);

        return mBinding.getRoot();
    }

    /**
     * Refreshes the speed labels on every update, but changes the status views only when the state
     * differs from mConnectionState. Byte counts are read only in state 5; other states show zero
     * rates.
     */
    protected void updateUI(OpenVpnService service) {

        int state = service.getConnectionState();
        String byteIn = "\u21930 kb/s";
        String byteOut = "\u21910 kb/s";
        service.startActiveDialog(getActivity());
        if (service.getConnectionState()==5) {
            byteIn = mConn.getByteCountSummary();
            byteOut = mConn.getByteCountSummary2();
            long startTime = service.startTime.getTime();
            OpenVpnService.formatElapsedTime(startTime);
        }
        mBinding.speedtextd.setText(byteIn);
        mBinding.speedtextu.setText(byteOut);
        // Update the status views only when the connection state has changed


        if (mConnectionState != state) {
            // The branch for 6 resets the form through disconnected(), and the branch for 5 locks
            // it through connected().
            if (state == 6) {
                Date startTime = service.startTime;
                long diff = 0;
                if (startTime != null) {
                    long t1 = startTime.getTime();
                    long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                    diff = (currentTimeMillis - t1) / 1000;
                }
                disconnected();
                isConnected = false;
            } else if (state == 5) {
                connected();
                isConnected = true;
                // The first update in state 5 after a connect tap requests the expiry date; later
                // updates in the same connection skip it.
                if (!isExpiryPopulated) {
                    GetExpiry();
                }
            } else if (state == 4) {
                mBinding.tvStatus.setText(R.string.connecting);
            } else if (state == 1) {
                mBinding.tvStatus.setText(getString(R.string.authentication));
            } else if (state == 3) {
                mBinding.tvStatus.setText(getString(R.string.authenticated));
            }
            // Recording the state here stops repeated updates with the same state from redrawing
            // the status views.
            mConnectionState = state;
        }
    }


    /**
     * Marks a connect as in progress and stores the current isConnected value under
     * pre_is_connected; exceptions are printed and swallowed.
     */
    private void connecting()
    {
        try {
            isConnecting=true;
            UserPreferences.getInstance(getActivity()).saveBoolean("pre_is_connected",isConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Locks the credential fields and shows the active backgrounds and Disconnect label. An
     * exception stops the remaining lines, so the flags at the end stay unchanged.
     */
    private void connected() {

        try {
            mBinding.editUser.setTextColor(Color.BLACK);
            mBinding.editUser.setEnabled(false);
            mBinding.editPassword.setEnabled(false);
            mBinding.btnConnectDisconnect.setBackgroundResource(R.drawable.dd3);
            mBinding.llServer.setBackgroundResource(R.drawable.dd_active);
            mBinding.llUserName.setBackgroundResource(R.drawable.dd_active);
            mBinding.llPassword.setBackgroundResource(R.drawable.dd_active);
            mBinding.btnConnectDisconnect.setText("Disconnect");
            mBinding.tvStatus.setText(R.string.connected);
            isConnecting = false;
            isConnected = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reverse of connected(): it unlocks the fields, restores the idle backgrounds and Connect
     * label, and clears both flags.
     */
    private void disconnected() {

        try {
            mBinding.editUser.setTextColor(Color.BLACK);
            mBinding.editUser.setEnabled(true);
            mBinding.editPassword.setEnabled(true);
            mBinding.btnConnectDisconnect.setBackgroundResource(R.drawable.dd2);
            mBinding.llServer.setBackgroundResource(R.drawable.dd);
            mBinding.llUserName.setBackgroundResource(R.drawable.dd);
            mBinding.llPassword.setBackgroundResource(R.drawable.dd);
            mBinding.btnConnectDisconnect.setText("Connect");
            mBinding.tvStatus.setText(R.string.disconnected);

            isConnecting=false;
            isConnected=false;
         } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing until the connector has bound to a service.
     */
    protected void disconnectVPN() {
        if (mConn != null && mConn.service != null)
            mConn.service.stopVPN();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorReceiver = new ErrorReceiver();
        prefsManager = UserPreferences.getInstance(getActivity());
        mBinding.btnConnectDisconnect.setOnClickListener(this);

        // Restores the last entered credentials and server name from preferences before the
        // download starts.
        mBinding.editPassword.setText(cache.getString("pre_password", ""));
        mBinding.editUser.setText(cache.getString("pre_tmp_usr", ""));
        mBinding.editServer.setText(cache.getString("pre_server_name", ""));

        String expiryDate =cache.getString("pre_expiry_date", "");
        String expiryDays = cache.getString("pre_expiry_days", "");

        // Shows the stored expiry only when both the date and the day count were saved non-empty.
        if (expiryDate !=null && !expiryDate.equals("")  && expiryDays != null && !expiryDays.equals("")) {

            mBinding.expiryview.setText("Expiry Date: " + expiryDate);
        }
        else {

            mBinding.expiryview.setText("");

        }
        try {
            // Each time the view is created, a fresh server download starts; exceptions are only
            // logged.
            getiTelServer();
        }catch (Exception ex)
        {
            Log.d("getItelServerCall",ex.getMessage());
        }

    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mUUID = UserPreferences.getInstance(getActivity()).getString("pre_uuid", "");
        mPassword = UserPreferences.getInstance(getActivity()).getString("pre_password", "");
        // The device ID read here and the values loaded above are kept in fields that no shown
        // method reads again.
        mDeviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        mServerName = UserPreferences.getInstance(getActivity()).getString("pre_server_name", "");
        String versionName ="1.0.1";
        mBinding.tvVersion.setText("App version: " + versionName);
    }


    /**
     * Sends the password field's text to requestForLoginAPI and, when the response succeeds, saves
     * the expiry data, marks the user as logged in and opens NavigationActivity. Failures are
     * ignored, and because the flag is already set there is no retry until the next connect tap.
     */
    public void GetExpiry()
    {
        isExpiryPopulated=true;
        apiCall = RestClient.getInstance().getApiServices().requestForLoginAPI(mBinding.editPassword.getText().toString());
        apiCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    ApiResponse model = response.body();
                    if(model.getExpiry_date()!=null) {

                        String date = model.getExpiry_date();
                        int daysLeft=0;

                        // The server date must match day, abbreviated month name, year with
                        // dashes; a parse failure leaves daysLeft at 0.
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "dd-MMM-yyyy");
                        Date d = null;
                        try {
                            d = dateFormat.parse(date);
                            System.out.println("Today is " + d.getTime());
                            long differenceDates = d.getTime();

                            // Converts the parsed expiry timestamp into a day count through
                            // Util.getRemainingDays.
                            daysLeft=Util.getRemainingDays(differenceDates);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        mExpiryDays= String.valueOf(daysLeft);
                        mBinding.expiryview.setText("Valid Until:"+date);

                    }
                    else {
                        mBinding.expiryview.setText("");

                    }
                    // When no expiry date came back, mExpiryDays keeps whatever value it had
                    // before and is saved as is.
                    cache.saveString("pre_expiry_days",mExpiryDays);
                    cache.saveString("pre_expiry_date",model.getExpiry_date());
                    cache.saveBoolean("pre_user_is_login", true);
                    // Opens NavigationActivity after every successful response, whether or not an
                    // expiry date was present.
                    startActivity(new Intent(getActivity(), NavigationActivity.class));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

            }
        });


    }

    /**
     * Returns a random candidate that has not failed, or null when there is none or an exception
     * occurs.
     */
    private Server selectRandomServer() {
        try {
            boolean isAllDisabled=true;
            // An empty candidate list is refilled with detached copies of the reachable Realm
            // rows, so flags set on them do not touch the database.
            if (serverListForConnection == null || serverListForConnection.size() == 0) {
                serverListForConnection = new CopyOnWriteArrayList<>();
                RealmResults<Server> realmResult = itelDB.where(Server.class).equalTo("Reachable", true).findAll();
                if (realmResult != null && realmResult.size() > 0) {
                    for (Server s : realmResult) {
                        Server server = new Server(s.getServerNameStr(), s.getServerIp(), s.getType(), s.isActive());
                        server.setReachable(s.isReachable());
                        server.setLetancy(s.getLetancy());
                        serverListForConnection.add(server);
                    }
                }
            }

            // If every candidate has failed, or the list is still empty, failed flags are cleared
            // in serverList and null is returned. The caller must then pick again.
            for (Server server1:serverListForConnection)
            {
                if(!server1.isConnectionFailed())
                {
                    isAllDisabled= false;
                    break;
                }
            }

            if(isAllDisabled)
            {
                reactiveServers();
                return null;

            }

            int size =  serverListForConnection.size();
            int start = 0;
            boolean isServerFailed=true;
            Server server=new Server();
            // Pick random entries until one is found that has not failed to connect
            while (isServerFailed)
            {

                // The loop ends because the check above proved that at least one entry has not
                // failed. Example: with three entries where 0 and 2 failed, draws repeat until
                // index 1 comes up.
                start = new Random().nextInt(size);

                server=  serverListForConnection.get(start);

                isServerFailed=server.isConnectionFailed();
            }

            Log.d("Server: ",server.getServerIp());

            return server;
        } catch (Exception e) {
            Log.d("checkLetancy", e.getMessage());
            return null;
        }
    }

    /**
     * Fetches the server JSON, brings the Realm table in line with it, then starts the
     * reachability probe. Each call makes its own queue and stops it in both callbacks.
     */
    private void getiTelServer() {

        RequestQueue queue = Volley.newRequestQueue(getContext());
        String url = Constants.PASTEBIN_URL;

        StringRequest getRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley runs this callback on the main thread, so itelDB can be used here.
                queue.stop();
                try {

                    // Stored VPN profiles are cleared before the list is rebuilt;
                    // handleNewVPNEntry recreates a profile on the next connect.
                    ProfileManager.ClearProfiles();
                     serverList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray myJsonArray = jsonObject.getJSONArray("Servers");
                    for (int i = 0; i < myJsonArray.length(); i++) {
                        try {
                            JSONObject object = myJsonArray.getJSONObject(i);
                            String ip= object.getString("IP");
                            final String name= object.getString("ServerName");
                            final String type= object.getString("Type");
                            final boolean isActive= object.getBoolean("isActive");
                            final Server server= new Server(name,ip,type,isActive);

                            // Active entries are upserted and kept in serverList. An inactive
                            // entry deletes its stored row with the same serverIp, if there is
                            // one.
                            if(server.isActive()) {

                                itelDB.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        itelDB.insertOrUpdate(server);
                                        serverList.add(server);
                                    }
                                });
                            }
                            else
                            {
                                Server server1=itelDB.where(Server.class).equalTo("serverIp",server.getServerIp()).findFirst();
                                if(server1!=null)
                                {
                                    itelDB.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            server1.deleteFromRealm();
                                        }
                                    });
                                }

                            }

                        } catch (Exception e) {
                            // A malformed entry is logged and skipped, so the remaining entries
                            // are still processed.
                            Log.d("getItelServers",e.getMessage());
                        }

                    }
                    // Rows whose IP is missing from the new list are pruned only when at least one
                    // active server arrived. A response with no active entries leaves the other
                    // stored rows in place.
                    if(serverList.size()>0)
                    {

                        //delete those servers who are not in server list
                        RealmResults<Server>  result=itelDB.where(Server.class).findAll();
                        for (Server server1:result)
                        {
                            boolean isFound=false;
                            for (Server server2:serverList)
                            {
                                if(server1.getServerIp().equals(server2.getServerIp()))
                                {
                                    isFound=true;
                                    break;
                                }
                            }
                            if(!isFound)
                            {
                                itelDB.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // The row is looked up again inside the transaction and
                                        // checked for null, because it may already have been
                                        // deleted.
                                        Server server=      realm.where(Server.class).equalTo("serverIp", server1.getServerIp()).findFirst();
                                        if(server!=null)
                                        {
                                            server.deleteFromRealm();
                                        }
                                    }
                                });
                            }
                        }


                    }

                    try {
                        // Starts the probe thread and returns at once; the candidate list fills in
                        // while the code below runs.
                        checkLetancy();


                        if(connectAfterLoad)
                        {
                            connectAfterLoad=false;
                            // The pick after a connect tap waits 3000 ms for probes to finish.
                            // Hosts are probed one after another, each with a 4000 ms limit, so
                            // several slow hosts can leave the list only partly filled when the
                            // pick runs.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Server selectedServer = selectRandomServer();
                                    if (selectedServer != null) {
                                        handleNewVPNEntry(selectedServer);
                                    }
                                    Util.cancelProgressDialog();
                                }
                            }, 3000);
                        }
                        else
                        {
                            Util.cancelProgressDialog();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                // A failed download cancels any pending connect so a later download does not start
                // one by surprise.
                connectAfterLoad = false;
                Util.cancelProgressDialog();
            }
        });
        // Caching is off, so each call fetches the list from the network again.
        getRequest.setShouldCache(false);
        queue.add(getRequest);
    }




    /**
     * Probes a snapshot of serverList on a new thread. Every reachable server is saved to Realm
     * with its latency and added to the new candidate list.
     */
    private void checkLetancy() throws IOException {

        // Copying first keeps the thread's loop unaffected when getiTelServer later replaces
        // serverList.
        final ArrayList<Server> local = new ArrayList<>(serverList);
        // The old candidates are dropped here at once, so a pick made during probing sees only the
        // servers confirmed so far.
        serverListForConnection = new CopyOnWriteArrayList<>();

        Thread t = new Thread() {

            public void run() {


                final Realm  onionDB = Realm.getDefaultInstance();

                for (final Server server : local) {

                    String host = server.getServerIp();
                    long start = System.currentTimeMillis();

                    try {
                        // Latency is the wall time of this connect attempt, for example 120 ms for
                        // a quick answer or about 4000 ms when it times out.
                        boolean reachable = isReachable(host,443, 4000);
                        long finish = System.currentTimeMillis();
                        long timeElapsed = finish - start;
                        Log.i(TAG, "Name: " + server.getServerNameStr() + " IP: " + host + " Time: " + timeElapsed+ " Reachable: " + reachable);

                        final Server server1= new Server(server.getServerNameStr(),server.getServerIp(),server.getType(),server.isActive());
                        server1.setLetancy(timeElapsed);
                        server1.setReachable(reachable);

                        // Unreachable servers are not written, so their stored Reachable value
                        // keeps whatever was last saved.
                        if (server1.isReachable()) {
                                onionDB.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {

                                        onionDB.insertOrUpdate(server1);
                                        Server server = new Server(server1.getServerNameStr(), server1.getServerIp(), server1.getType(), server1.isActive());
                                        serverListForConnection.add(server);
                                    }
                                });
                        }

                    } catch (Exception e1) {
                        Log.d("checkLetancy", e1.getMessage());

                    }

                }
            }

        };

        t.start();

    }

    /**
     * True when a TCP connect to the port finishes within the timeout. Any IOException, such as a
     * refusal, a timeout or an unknown host, gives false, and the socket is closed either way.
     */
    private static boolean isReachable(String addr, int openPort, int timeOutMillis) {
        try {
            try (Socket soc = new Socket()) {
                soc.connect(new InetSocketAddress(addr, openPort), timeOutMillis);
            }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and removal in onStop keep the error receiver active only while the
        // fragment is started.
        if (getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    errorReceiver, new IntentFilter("app.onionvpn.VPN_ERRORS"));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                    errorReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        Util.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.hideSoftKeyboard(getActivity());

        // When a dialog is open its entry text is saved under the VPNProfileList key before it is
        // dismissed; otherwise that key is set to null.
        if (mDialog != null) {
            FragCache.put("VPNProfileList", "mDialogEntry", mDialogEntry.getText().toString());
            mDialog.dismiss();
            mDialog = null;
        } else {
            FragCache.put("VPNProfileList", "mDialogEntry", null);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the VPNConnector made in onCreateView; a new one is made when the view is
        // created again.
        mConn.unbind();
        super.onDestroyView();
    }

    /**
     * An Error message starts failover to another server; Success and other messages are ignored.
     * The type extra defaults to 2 and is only logged.
     */
    protected class ErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: ");
            if ("app.onionvpn.VPN_ERRORS".equals(intent.getAction())) {
                int type = intent.getIntExtra("app.ringer.EXTRA_TYPE", 2);
                String message = intent.getStringExtra("com.ringer.EXTRA_MESSAGE");
                Log.i(TAG, "onReceive: Handle errors: " + message + " TYPE: " + type);
                switch (message) {
                    case "Error":
                        RemoveServerAndReconnect();
                        break;
                    case "Success":
                        break;

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConnectDisconnect) {
            // With no bound service, or in state 6, the tap connects; in any other state it
            // disconnects.
            if (mConn.service == null || mConn.service.getConnectionState() == 6) {

                if (!mBinding.editUser.getText().toString().isEmpty() && !mBinding.editPassword.getText().toString().isEmpty()) {


                        // Credentials are stored under both the tmp keys and the regular keys
                        // before a server is picked.
                        cache.saveString("pre_tmp_usr", mBinding.editUser.getText().toString());
                        cache.saveString("pre_tmp_pass", mBinding.editPassword.getText().toString());
                        cache.saveString("pre_user_name", mBinding.editUser.getText().toString());
                        cache.saveString("pre_password", mBinding.editPassword.getText().toString());

                        isExpiryPopulated = false;

                        // Tries a pick, then clears failed flags and tries again. If both return
                        // null, it downloads the list again and sets connectAfterLoad so the
                        // download callback makes the pick.
                        Server selectedServer = selectRandomServer();
                        if (selectedServer != null) {
                            handleNewVPNEntry(selectedServer);
                        } else {
                            reactiveServers();
                            selectedServer = selectRandomServer();
                            if (selectedServer != null) {
                                handleNewVPNEntry(selectedServer);
                            } else {
                                connectAfterLoad = true;
                                Util.showProgressDialog(con, "Please wait...");
                                getiTelServer();
                                mBinding.editServer.setText("No Server Available");
                            }
                        }




                } else {

                    if (getContext() != null)
                        Toast.makeText(con, "Please input username/password!", Toast.LENGTH_SHORT).show();
                }


            } else {
                // Clearing the flag lets the next connection fetch the expiry again; the form is
                // reset without waiting for the service to report state 6.
                isExpiryPopulated=false;
                disconnectVPN();
                disconnected();


            }


        }


    }


    /**
     * Runs one system ping and blocks the calling thread until it exits; exit code 0 counts as
     * reachable.
     */
    public boolean isConnectedPing(String ipAddress) throws InterruptedException, IOException {
        String command = "ping -c 1 " + ipAddress;
        return (Runtime.getRuntime().exec(command).waitFor() == 0);
    }

    /**
     * Marks the matching entry in serverList as failed by IP and starts another random pick. If
     * none is available, it shows an error, clears failed flags and resets the form.
     */
    private void RemoveServerAndReconnect() {
        for (int n = 0; n < serverList.size(); n++) {

            if (TextUtils.equals(serverList.get(n).getServerIp(), currentServer.getServerIp())) {
                currentServer.setConnectionFailed(true);
                serverList.set(n, currentServer);
                break;
            }
        }

        Server selectedServer = selectRandomServer();
        if (selectedServer != null) {
            mBinding.tvStatus.setText("Connecting...");
            mServerName = selectedServer.getServerNameStr();
            handleNewVPNEntry(selectedServer);
        } else {
            Util.showToastMsg(getContext(), getResources().getString(R.string.error_connecting));
            reactiveServers();
            disconnected();
        }

    }


    /**
     * Clears the failed flag only on reachable entries, so unreachable ones stay failed. An empty
     * list is refilled from the reachable Realm rows.
     */
    private void reactiveServers() {
        for (int n = 0; n < serverList.size(); n++) {
            Server server = serverList.get(n);
            if (server.isReachable()) {
                server.setConnectionFailed(false);
            }
            serverList.set(n, server);
        }
            if(serverList==null||serverList.size()==0) {
                serverList = new ArrayList<>();
                RealmResults<Server> realmResult = itelDB.where(Server.class).equalTo("Reachable",true).findAll();
                if (realmResult != null && realmResult.size() > 0) {

                    for (Server s : realmResult) {
                        Server server1 = new Server(s.getServerNameStr(), s.getServerIp(), s.getType(), s.isActive());
                        server1.setReachable(s.isReachable());
                        server1.setLetancy(s.getLetancy());
                        serverList.add(server1);
                    }

                }

            }

    }

    /**
     * Saves the chosen server's name and IP, then starts the VPN with the stored profile or a new
     * one. The IP serves as the profile name, so each server keeps one profile.
     */
    private void handleNewVPNEntry(Server server) {
        currentServer = server;
        mBinding.tvStatus.setText("Connecting...");
        if (server != null) {
            UserPreferences.getInstance(getActivity()).saveString("pre_server_name", server.getServerNameStr());
            UserPreferences.getInstance(getActivity()).saveString("pre_server_ip", server.getServerIp());
            isConnecting=true;
            String entryIP = server.getServerIp();
            String entryName = server.getServerIp();
            mBinding.editServer.setText(server.getServerNameStr());
            // Whitespace is removed before use, so an IP with a trailing space still works. A
            // blank IP starts nothing, though the status already reads Connecting.
            String myIp = entryIP.replaceAll("\\s", "");
            if (!myIp.equals("")) {
                VpnProfile profile = ProfileManager.getProfileByName(entryName);
                if (profile == null) {
                    VpnProfile vpnProfile = ProfileManager.createWithName(myIp, entryName);
                    startVPN(vpnProfile);
                } else {
                    startVPN(profile);
                }

            }
        } else {
            Toast.makeText(getContext(), "No server available in selected category", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the profile UUID under an extra named after the package name plus .UUID.
     */
    private void startVPN(VpnProfile profile) {
        Intent intent = new Intent(getActivity(), GrantPermissionsActivity.class);
        intent.putExtra(getActivity().getPackageName() + ".UUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

}
