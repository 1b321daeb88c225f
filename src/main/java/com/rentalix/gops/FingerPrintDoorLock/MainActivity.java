/*
 * Runs the main screen of a fingerprint door-lock client: two tab pages, one Bluetooth session to
 * a device address saved in preferences, and a dispatcher that turns each text reply from the
 * device into updates on the screen that asked for it. Setup runs when the options menu is
 * created: initialization builds the static chat service around mHandler, then
 * manange_bluetooth_conn switches Bluetooth on if needed and connects. mHandler gets the service's
 * events on the main thread. A connect either opens login or starts a two-second log poll, and
 * received text goes to updateUI, which matches it by prefix and DeviceID.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as a TabLayout listener so that a tab selection passes through animateFab. Its static
 * fields (the chat service, DeviceID, DevicePassword, Doors_Status and the log handler) outlive
 * any one instance and can be reached from other classes in the package.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener{

    /**
     * Kept from onCreateOptionsMenu so mHandler can swap the status icon. It stays null until the
     * menu is built, which is why every icon update checks it first.
     */
    private Menu menu;


    // Intent request codes

    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * onActivityResult uses these codes to tell which screen returned: the device list (1) or the
     * login screen (2).
     */
    private static final int REQUEST_Login = 2;

    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    static BluetoothChatService mChatService = null;

    /**
     * Set in initialization. The handler checks it before acting on device-name and toast
     * messages, so those messages only reach the UI once the options menu has been created.
     */
    public Activity activity;
    /**
     * Shared by alert and alert_WrongPassword, so only one of their dialogs is on screen at a
     * time. A new one is built only when none exists or the last one is no longer showing.
     */
    public AlertDialog alertDialog;

    //AdMob
    AdView mAdView;

    /**
     * Created in initialization rather than onCreate, so it stays null until the options menu
     * exists. The handler, connectDevice and the dialogs all read it.
     */
    private PrefManager prefManager;

    /**
     * Page 0 is Analytics and page 1 is Users. Several methods check getCurrentItem to decide
     * whether to poll the log, which list to clear, or which command to send.
     */
    ViewPager viewPager;

    /**
     * Holds the banner that loadBanner builds. getAdSize measures the width of this container.
     */
    FrameLayout adContainerView;

    /**
     * Hidden on every page change. updateUI shows it again only when a user list arrives while
     * page 1 is current.
     */
    FloatingActionButton fab;

    Context context;

    /**
     * Placed after a command letter in each outgoing command and expected after one in each reply.
     * updateUI compares substring(0, 4) of a reply with a two-character prefix plus this value, so
     * those tests can only match while it is two characters long, as the default is.
     */
    static String DeviceID= "00";
    /**
     * Appended after DeviceID in the log-poll and login commands. When it is non-empty,
     * sendmessage masks it with asterisks in its log line.
     */
    static String DevicePassword="";

    /**
     * One flag per door, at indexes 0 to 3. Each log reply sets a flag to true when that door's
     * field is present and to false when the field is "x".
     */
    static boolean[] Doors_Status = {false,false,false,false};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MainActitivty","Oncreate");
        setContentView(R.layout.activity_main);

        context = this;

        // set policy to permit unrestricted StrictMode
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // A permitAll policy turns off every StrictMode check for the thread this runs on, the
        // main thread, for all later work on it.
        StrictMode.setThreadPolicy(policy);

        fab = findViewById(R.id.fab);

        // Setting ActionBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setting ViewPager for each Tabs
        viewPager = findViewById(R.id.viewpager);
        // The adapter built here decides which page sits at each position. The tabs below take
        // their titles from it.
        setupViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every case hides the button, so it stays hidden whichever page is chosen. Only
                // updateUI shows it again.
                switch (position){
                    case 0:
                        fab.hide();
                        break;
                    case 1:
                        fab.hide();
                        break;
                    default:
                        fab.hide();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Set Tabs inside Toolbar
        TabLayout tabs = findViewById(R.id.tabs);
        // Creates one tab per adapter page and labels each tab with getPageTitle.
        tabs.setupWithViewPager(viewPager);


        //AdMob
        adContainerView = findViewById(R.id.adContainerView);

        // The banner is loaded separately, from onResume.
        loadFullpageAds();


    }// End on Create

    /*
     * Tabs Fragment
     * */
    private void setupViewPager(ViewPager viewPager) {
        // Pages are added in order, so Analytics is at position 0 and Users at position 1. Every
        // getCurrentItem test in this class relies on that order.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Analytics(), "Analytics");
        adapter.addFragment(new Users(), "Users");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        animateFab(tab.getPosition());
    }

    /**
     * All three branches hide the button, whatever the position is.
     */
    private void animateFab(int position) {

        switch (position){
            case 0:
                fab.hide();
                break;
            case 1:
                fab.hide();
                break;
            default:
                fab.hide();

        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /*
     * Tabs Fragment Class
     * */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * addFragment fills both lists together, so the same index gives a page and its title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions below getCount, so this get stays inside the list.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Main Activity","Resume");

        Log.d("Current Item",String.valueOf(viewPager.getCurrentItem()));

        // Posting defers loadBanner until after the pending layout pass, so getAdSize usually
        // reads the container's real width. It still falls back to the screen width if that width
        // is 0.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
        // Polling restarts only on the Analytics page and only when the service reports state 3.
        // StartLog returns early if a poll is already scheduled, so this cannot start a second
        // loop.
        if(viewPager.getCurrentItem() == 0){
            // Resume log polling when already connected (state 3)
            if (mChatService != null&&mChatService.getState() == 3) {
                StartLog();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MainaActivity", "pause");

        // Stops the poll so no log requests go out while the screen is hidden. onResume restarts
        // it under the same conditions.
        StopLog();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("MainaActivity", "destroy");
        // Drops any pending Bluetooth-on check, so it cannot call connectDevice once the activity
        // is gone.
        mHandler.removeCallbacks(connectWhenBluetoothOn);

        // Stopping and nulling the static service lets the next initialization build a fresh one
        // bound to the new activity's handler.
        if (mChatService != null) {
            mChatService.stop();
            mChatService = null;
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onBackPressed() {

        // Back first steps one page to the left. Only from the first page does it ask whether to
        // exit.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            return;
        } else {
            exit_dialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu2, menu);
        // set the menu
        this.menu = menu;
        // Runs each time the menu is created. The chat service is built only on the first run, but
        // manange_bluetooth_conn starts a connect attempt on every run.
        initialization();
        manange_bluetooth_conn();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                // The settings and history screens are started with request code 0, which
                // onActivityResult has no case for, so their results are ignored.
                startActivityForResult(new Intent(this, Setting_page.class), 0);
                return true;
            case R.id.action_setting:
                startDeviceSelectionActivity();
                return true;
            // Reconnects to the saved address through connectDevice without stopping the current
            // session first. The device-list result path does stop it first.
            case R.id.action_refresh:
                connectDevice();
                return true;
            case R.id.action_View_More:
                startActivity(new Intent(this, About.class));
                return true;
            case R.id.action_ChangePassword:
                // Polling stops before the password screen opens, so no log requests go out while
                // that screen exchanges its commands. onResume starts it again on page 0 when the
                // service is connected.
                StopLog();
                startActivity(new Intent(this, changePassword.class));
                return true;
            case R.id.action_History:
                startActivityForResult(new Intent(this, Schedule_History.class), 0);
                return true;
            case R.id.action_Logout:
                Logout_Confirmation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called from onCreateOptionsMenu, before manange_bluetooth_conn, because both that method and
     * mHandler need prefManager, activity and the adapter to be set.
     */
    public void initialization() {

        prefManager = new PrefManager(this);

        activity = this;

        // Create the chat service once
        if (mChatService == null) setupChat();

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        fab = findViewById(R.id.fab);
    }


    /**
     * The service posts its events to mHandler. That Handler is created with the activity on the
     * main thread, so handleMessage can touch views directly.
     */
    private void setupChat() {
        Log.d("BluetoothConnectionDemo", "setupChat()");

        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(this, mHandler);
    }

    // The Handler that gets information back from the BluetoothChatService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what selects the kind of event: 1 is a state change with the new state in arg1,
            // 2 is received text, 3 is a write, 4 is the device name and 5 is a toast.
            switch (msg.what) {
                case 1: // state change
                    switch (msg.arg1) {
                        case 3: // connected
                            if (menu != null) {
                                MenuItem tmpItem = menu.findItem(R.id.action_status);
                                if (tmpItem != null)
                                    tmpItem.setIcon(R.mipmap.green);
                            }
                            ActionBar_setSubTitile(mConnectedDeviceName);

                            // Connected
                            Analytics.ll_Analytic_data.setVisibility(View.GONE);
                            // Hides the Analytics status overlay and progress bar. The data panel
                            // stays hidden until the first log reply in updateUI makes it visible.
                            Analytics.txt_Analytics_Status.setVisibility(View.GONE);
                            Analytics.pb_Analytics.setVisibility(View.GONE);

                            // A connected device needs a login first. The login result then starts
                            // polling through onActivityResult; if already logged in, polling
                            // starts right away.
                            if(!prefManager.getIsLogin()){
                                launchLoginScreen();
                            }else{
                                StartLog();
                            }

                            break;
                        case 2: // connecting

                            Log.d("Handler", "Connecting");

                            Analytics.txt_Analytics_Status.setText("Trying to Connect...");

                            Analytics.pb_Analytics.setVisibility(View.VISIBLE);
                            Analytics.txt_Analytics_Status.setVisibility(View.VISIBLE);
                            Analytics.ll_Analytic_data.setVisibility(View.GONE);

                            //connecting....
                            String str = mBluetoothAdapter.getRemoteDevice(prefManager.get_Bluetooth_MAC()).getName();
                            // The name for the connecting subtitle is looked up from the saved MAC
                            // through the adapter, not taken from mConnectedDeviceName.
                            ActionBar_setSubTitile("Connecting with " + str + "...");

                            if (menu != null) {
                                MenuItem tmpItem = menu.findItem(R.id.action_status);
                                if (tmpItem != null)
                                    tmpItem.setIcon(R.mipmap.red);
                            }
                            break;
                    }
                    break;
                case 3: // write
                    break;
                // The received text arrives as a String in obj. Any exception from the cast or
                // from parsing in updateUI is caught and logged, so a malformed reply may leave a
                // screen partly updated but does not end the activity.
                case 2: // read
                    // the received message arrives as a string
                    try {
                        String readMessage = (String) msg.obj;
                        Log.d("readMessage", readMessage);
                        updateUI(readMessage);
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    break;
                case 4: // device name
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    // The name is stored even when activity is null. Only the subtitle update
                    // waits for initialization.
                    if (null != activity) {
                        ActionBar_setSubTitile(mConnectedDeviceName);
                    }
                    break;
                case 5: // toast

                    Log.d("Handler", "Disconnect");

                    if (null != activity) {

                        String str_result = msg.getData().getString("toast");

                        // The toast text is matched exactly. Both "Fail" and "Disconnected" stop
                        // polling, turn the icon red, reset the subtitle and show a status line;
                        // they differ only in that line, and any other text is ignored.
                        if (str_result.equals("Fail")) {

                            StopLog();

                            if (menu != null) {
                                MenuItem tmpItem = menu.findItem(R.id.action_status);
                                if (tmpItem != null)
                                    tmpItem.setIcon(R.mipmap.red);
                            }

                            setResult(RESULT_CANCELED, new Intent());
                            ActionBar_setSubTitile(getResources().getString(R.string.not_connected));

                            Analytics.txt_Analytics_Status.setText("Fail to Connect!");

                            Analytics.ll_Analytic_data.setVisibility(View.GONE);
                            Analytics.pb_Analytics.setVisibility(View.GONE);
                            Analytics.txt_Analytics_Status.setVisibility(View.VISIBLE);

                        }
                        else if(str_result.equals("Disconnected")) {
                            StopLog();

                            if (menu != null) {
                                MenuItem tmpItem = menu.findItem(R.id.action_status);
                                if (tmpItem != null)
                                    tmpItem.setIcon(R.mipmap.red);
                            }

                            setResult(RESULT_CANCELED, new Intent());
                            ActionBar_setSubTitile(getResources().getString(R.string.not_connected));

                            /*
                                Analytics Activity
                             */
                            Analytics.txt_Analytics_Status.setText("Not Connected");

                            Analytics.ll_Analytic_data.setVisibility(View.GONE);
                            Analytics.pb_Analytics.setVisibility(View.GONE);
                            Analytics.txt_Analytics_Status.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Sends a command only while the service reports state 3; otherwise the command is dropped
     * after the masked log line. The text gets a CR LF ending and is encoded with the platform
     * default charset. Example with DevicePassword "pw": sendmessage("*?00pw%") logs "*?00****%"
     * and writes the bytes of "*?00pw%\r\n".
     */
    public static void sendmessage(String str) {
        // Mask the device password in the log output
        String logged = str;
        if (DevicePassword != null && !DevicePassword.isEmpty()) {
            logged = str.replace(DevicePassword, "****");
        }
        Log.d("SendMessage", logged);
        if (mChatService != null) {
            if (mChatService.getState() != 3) {
                return;
            }
            // Check that there's actually something to send
            str += "\r\n";
            if (str.length() > 0) {
                // Get the message bytes and tell the BluetoothChatService to write
                byte[] send = str.getBytes();
                mChatService.write(send);
            }
        }
    }

    public void manange_bluetooth_conn() {

        //if the local adapter is null, then bluetooth is not supported
        if (mBluetoothAdapter == null) {
            ActionBar_setSubTitile("Bluetooth not available");
            return;
        }
        // If BT is not on, enable it and connect once it is on
        else if (!mBluetoothAdapter.isEnabled()) {
            // enable() only starts switching the adapter on, so the connect waits for
            // connectWhenBluetoothOn to see isEnabled return true.
            mBluetoothAdapter.enable();
            // Runs the check once right away. From then on it reschedules itself on mHandler until
            // the adapter is on.
            connectWhenBluetoothOn.run();
            return;
        }
        // otherwise set up the session
        connectDevice();


    }

    // Checks again every 100 ms from the looper, so the UI thread is not held while BT turns on
    private final Runnable connectWhenBluetoothOn = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothAdapter.isEnabled()) {
                connectDevice();
            } else {
                // Retries every 100 ms, with no limit, until the adapter is on or onDestroy
                // removes the callback. Because it runs on the looper, the UI keeps responding in
                // between.
                mHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Needs initialization to have set mBluetoothAdapter and mChatService. The address comes from
     * preferences, and progress comes back as state messages to mHandler.
     */
    private void connectDevice() {
        Log.d("**************", "ConnectDevice Called");
        String mDeviceAddress = prefManager.get_Bluetooth_MAC();

        if (mDeviceAddress != null) {
            /* it's time to connect... */
            // Get the BLuetoothDevice object
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
            // Attempt to connect to the device
            mChatService.connect(device, true);
        } else {
            // With no saved address, the device list opens. Its OK result comes back through
            // REQUEST_CONNECT_DEVICE and calls this method again.
            startDeviceSelectionActivity();
        }

    }

    /*------------------------Activity Result -----------------------*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Ends any running session before connecting to the newly chosen device.
                    if (mChatService != null) mChatService.stop();
                    // connectDevice reads the address from preferences, not from the returned
                    // Intent.
                    connectDevice();
                }
                break;
            case REQUEST_Login:
                // When Login returns
                if (resultCode == Activity.RESULT_OK) {

                    // After a login on the Analytics page, polling starts if the service is
                    // connected. On any other page a "*L" command is sent instead, and updateUI
                    // treats its "*L" reply as the user list.
                    if(viewPager.getCurrentItem() == 0){
                        // Start log polling when connected (state 3)
                        if (mChatService != null&&mChatService.getState() == 3) {
                            StartLog();
                        }
                    }
                    else{
                        sendmessage("*L"+ DeviceID +DevicePassword+"%");
                    }
                }
                // A result code of 3 from the login screen closes this activity.
                if (resultCode == 3) {
                    finish();
                }
                break;
        }
    }

    /*---------------------Action Bar Set Sub Title------------*/
    public void ActionBar_setSubTitile(String msg) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the subtitle is not set and nothing is logged.
        if (actionBar != null) {
            Log.d("Action bar Sub title", msg);
            actionBar.setSubtitle(msg);
        }
    }

    /**
     * Shows "Device not Connected" unless a dialog from this method or from alert_WrongPassword is
     * already showing.
     */
    public void alert() {
        if ((null == alertDialog) || (!alertDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            // Set the title
            builder.setTitle("Alert!");
            // Display a message on alert dialog
            builder.setMessage("Device not Connected")
                    // Set the action buttons
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            dialog.dismiss();
                        }
                    });

            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Handles one reply line from the device: the first branch that matches wins, and most
     * branches compare a fixed prefix plus DeviceID. Each branch writes straight into the static
     * views of another screen, and some are guarded by that screen's isRunning flag. A reply
     * shorter than four characters that reaches a substring(0, 4) test throws
     * StringIndexOutOfBoundsException, which the read case in mHandler catches and logs.
     */
    public void updateUI(String chat_resp) {
        /*
        *
        * Log for update UI
        *
        * */

        Log.d("UpdateUI", "Called");
        // The user-list reply is at least five characters long, starts with "*L" plus DeviceID and
        // ends with "#".
        if (chat_resp.length() >= 5 && chat_resp.substring(0, 4).equals("*L" + DeviceID) && chat_resp.substring(chat_resp.length() - 1).equals("#")) {
            // The list is cleared before parsing, so each reply replaces the whole list rather
            // than adding to it.
            Users.list.clear();
            Users.adapter.notifyDataSetChanged();

            Users.ll_Main.setVisibility(View.VISIBLE);
            Users.pb_Schedule_status.setVisibility(View.GONE);
            Users.txtStatus.setVisibility(View.GONE);

            // The add button is shown only when the list arrives while the Users page is current.
            if(viewPager.getCurrentItem() == 1){
                fab.show();
            }

            // "$NULL#" after the prefix means there are no users, so the empty-state panel is
            // shown instead of the list.
            if (chat_resp.equals("*L" + DeviceID + "$NULL#")) {

                Users.ll_schedule_status.setVisibility(View.VISIBLE);
                Users.listview_schedule.setVisibility(View.GONE);
            } else {

                Users.listview_schedule.setVisibility(View.VISIBLE);
                Users.ll_schedule_status.setVisibility(View.GONE);

                // Skips the character at index 4 and the trailing "#", then splits on "$". Example
                // with DeviceID 00: "*L00/a$b#" gives substring(5, 8) = "a$b", which yields the
                // entries "a" and "b".
                String[] chat = chat_resp.substring(5, (chat_resp.length() - 1)).split("\\$");

                for (int i = 0; i < chat.length; i++) {
                    Log.d("Users[" + i + "]", chat[i]);
                    // Each entry needs at least 14 fields separated by "/". Fields 0 and 1 go
                    // straight into Users_prop, 2 is the active flag, 3 to 5 and 8 to 10 are dates
                    // whose last part is a two-digit year prefixed with "20", 6 and 7 and 11 and
                    // 12 are hour and minute, and 13 is a hex door field. An entry with fewer
                    // fields throws, which the handler catches.
                    String[] chat_sch = chat[i].split("/");
                    String str_start_date = chat_sch[3] + "/" + chat_sch[4] + "/20" + chat_sch[5];
                    String str_start_time = chat_sch[6] + ":" + chat_sch[7];
                    String str_end_date = chat_sch[8] + "/" + chat_sch[9] + "/20" + chat_sch[10];
                    String str_end_time = chat_sch[11] + ":" + chat_sch[12];

                    Boolean isActice = utils.convertToBoolean(chat_sch[2]);

                    // Door access bits from the hex field
                    char[] doors = utils.HexToBinary(chat_sch[13]).toCharArray();

                    // Characters 4 to 7 of the binary string become doors 1 to 4, so HexToBinary
                    // must return at least eight characters. For an eight-character result these
                    // are its last four.
                    Boolean Isdoor1 = utils.convertToBoolean(doors[4]);
                    Boolean Isdoor2 = utils.convertToBoolean(doors[5]);
                    Boolean Isdoor3 = utils.convertToBoolean(doors[6]);
                    Boolean Isdoor4 = utils.convertToBoolean(doors[7]);

                    Users.list.add(new Users_prop(chat_sch[0], chat_sch[1], str_start_date + " " + str_start_time, str_end_date + " " + str_end_time, isActice, Isdoor1, Isdoor2, Isdoor3, Isdoor4));

                    Users.adapter.notifyDataSetChanged();
                }
            }

        } else if (chat_resp.equals("*p" + DeviceID + "/ERR")) {

            // The "*p" ERR reply reads as a wrong old password while changePassword is running. At
            // any other time it stops polling and reopens login with the TRY_AGAIN extra.
            if(changePassword.isRunning) {
                changePassword.pb_change_password.setVisibility(View.GONE);
                changePassword.cancelBtn.setEnabled(true);
                // Removes the pending progressRunnable so it does not run after this reply has
                // arrived.
                changePassword.pdCanceller.removeCallbacks(changePassword.progressRunnable);

                changePassword.txtStatus.setText("Old password is wrong");
            }
            else{
                StopLog();
                launchLoginScreen_TryAgain();
            }
        }else if(chat_resp.equals("*O" + DeviceID + "/ERR")) {
            // The "*O" replies are the result of an OTP check. They are used only while
            // Forget_password is running; on OK the reset panel replaces the OTP panel.
            if(Forget_password.isRunning) {
                Forget_password.pb_change_password.setVisibility(View.GONE);
                Forget_password.cancelBtn.setEnabled(true);
                Forget_password.pdCanceller.removeCallbacks(Forget_password.progressRunnable);

                Forget_password.txtStatus.setText("OTP couldn't verify! Try another!");
            }
        }else if(chat_resp.equals("*O" + DeviceID + "/OK")) {

            if(Forget_password.isRunning) {
                Forget_password.pb_change_password.setVisibility(View.GONE);
                Forget_password.cancelBtn.setEnabled(true);
                Forget_password.pdCanceller.removeCallbacks(Forget_password.progressRunnable);

                Forget_password.txtStatus.setText("");
                Forget_password.ll_reset.setVisibility(View.VISIBLE);
                Forget_password.ll_OTP_Verification.setVisibility(View.GONE);
                Forget_password.btnChangePassword.setText("Save");

            }
        } else if (chat_resp.equals("*n" + DeviceID + "/OK")) {
            // The "*n" OK reply completes a changePassword request and sets its isPasswordChanged
            // flag.
            if(changePassword.isRunning) {
                changePassword.btnChangePassword.setText("OK");
                changePassword.pb_change_password.setVisibility(View.GONE);
                changePassword.isPasswordChanged = true;
                changePassword.cancelBtn.setEnabled(true);
                changePassword.pdCanceller.removeCallbacks(changePassword.progressRunnable);

                changePassword.txtStatus.setText("Password Successfully Changed! Please Login again!");
            }
        } else if (chat_resp.equals("*p" + DeviceID + "/OK")) {
            // The lower-case "*p" OK reply completes the Forget_password reset, while the ERR
            // reply with the same prefix is handled above for changePassword or login.
            if(Forget_password.isRunning) {
                Forget_password.btnChangePassword.setText("OK");
                Forget_password.pb_change_password.setVisibility(View.GONE);
                Forget_password.isPasswordChanged = true;
                Forget_password.cancelBtn.setEnabled(true);
                Forget_password.pdCanceller.removeCallbacks(Forget_password.progressRunnable);

                Forget_password.txtStatus.setText("Password Successfully Changed! Please Login again!");
            }
        } else if (chat_resp.contains("*START_ENROL/")) {
            // Only the last character is parsed, so only a single digit from 0 to 9 reaches
            // finger_print. Any other final character throws NumberFormatException.
            User_Add.finger_print(Integer.parseInt(chat_resp.substring(chat_resp.length() - 1, chat_resp.length())));

        } else if (chat_resp.equals("Put Finger")) {
            User_Add.Finger_Command.setText("Put your finger on the sensor");
        } else if (chat_resp.equals("Remove Finger")) {
            User_Add.Finger_Command.setText("Remove your finger");
        } else if (chat_resp.contains("*SUCCESS_")) {

            // Passes the number after the last underscore, for example "*SUCCESS_2" gives 2.
            User_Add.steps(Integer.parseInt(chat_resp.substring(chat_resp.lastIndexOf('_') + 1)));

        } else if (chat_resp.substring(0, 4).equals("*A" + DeviceID) && chat_resp.substring(chat_resp.length() - 2).equals("OK")) {
            // The characters between index 4 and the final "OK" become the new user's id. Example
            // with DeviceID 00: "*A0017OK" gives substring(4, 6) = "17". The form is then locked
            // so the same user cannot be enrolled twice from it.
            User_Add.User_ID = chat_resp.substring(4, (chat_resp.length() - 2));
            User_Add.mAlertDialog.dismiss();
            User_Add.edtUSerName.setEnabled(false);
            User_Add.chkDoor1.setEnabled(false);
            User_Add.chkDoor2.setEnabled(false);
            User_Add.chkDoor3.setEnabled(false);
            User_Add.chkDoor4.setEnabled(false);

            User_Add.btnEnrollUser.setVisibility(View.GONE);
            User_Add.btnCancelUser.setVisibility(View.GONE);
            User_Add.txtError.setTextColor(Color.BLACK);
            User_Add.txtError.setVisibility(View.VISIBLE);
            User_Add.txtError.setText("User Enroll Successfully! Now you can add schedules");
        }
        //Access Log
        else if (chat_resp.length() >= 5 && chat_resp.substring(0, 4).equals("*log")) {
            // The log reply starts with "*log", and its last character is dropped before splitting
            // on "/".
            Analytics.pb_Analytics.setVisibility(View.GONE);

            //Access Control Part
            Analytics.ll_Log.setVisibility(View.VISIBLE);

            Analytics.ll_Analytic_data.setVisibility(View.VISIBLE);

            // Fields 2 to 4 are a date with a two-digit year, fields 5 to 7 a time, and fields 8
            // to 11 the states of doors 1 to 4.
            String[] str_data = chat_resp.substring(0, chat_resp.length() - 1).split("/");
            String str_date = str_data[2] + "/" + str_data[3] + "/20" + str_data[4];
            String str_time = str_data[5] + ":" + str_data[6] + ":" + str_data[7];

            String date = utils.dateFormate(str_date);

            String dateHtml = "";

            // Any result other than 0 shows the time in red and sends the sync command from
            // getTimeToSynce. This branch runs on every poll, so the sync is sent again each poll
            // for as long as the difference remains.
            if(utils.Check_Device_Time_Difference(str_date+" "+str_time)==0){
                Analytics.txtCurrent_Time.setTextColor(Color.BLACK);
                dateHtml = "<small><small><font color='gray'>" + date + "</font></small></small>";
            }
            else{
                // Device time differs: show it in red and send a time sync
                Analytics.txtCurrent_Time.setTextColor(Color.RED);
                dateHtml = "<small><small><font color='red'>" + date + "</font></small></small>";
                sendmessage(utils.getTimeToSynce());
            }

            // The time is set as a spannable buffer so the HTML-styled date can be appended after
            // it.
            Analytics.txtCurrent_Time.setText(utils.timeFormat_hhmmss(str_time)+" ", TextView.BufferType.SPANNABLE);
            Analytics.txtCurrent_Time.append(Html.fromHtml(dateHtml));

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
            Analytics.txtCurrent_Time.startAnimation(animation);


            // Analytics.buttons is read at indexes 1 to 4, and door i takes field i + 7, so the
            // reply needs at least 12 fields.
            for (int i = 1; i<=4; i++){
                Button button = findViewById(Analytics.buttons[i]);
                //Dynamic Doors
                if (!str_data[i + 7].equals("x")) {
                    // A present door is enabled, and convertToBoolean on its field picks the
                    // door_on or door_off icon. A field of "x" disables the button and shows the
                    // door_disable icon.
                    Doors_Status[i-1] = true;
                    button.setEnabled(true);
                    if (utils.convertToBoolean(str_data[i + 7])) {
                        button.setCompoundDrawablesWithIntrinsicBounds( 0, R.mipmap.door_on, 0, 0);
                    } else {
                        button.setCompoundDrawablesWithIntrinsicBounds( 0, R.mipmap.door_off, 0, 0);
                    }
                } else {
                    Doors_Status[i-1] = false;
                    button.setCompoundDrawablesWithIntrinsicBounds( 0, R.mipmap.door_disable, 0, 0);
                    button.setEnabled(false);
                }
            }

        }
        //History Schedule
        else if (chat_resp.length() >= 5 && chat_resp.substring(0, 4).equals("*H" + DeviceID)) {

            // Stamps the history screen with this phone's current date and time, in the default
            // locale's format.
            Schedule_History.historyTime(DateFormat.getDateTimeInstance().format(new Date()));

            if(Schedule_History.progressDialog.isShowing()) {
                Schedule_History.pdCanceller.removeCallbacks(Schedule_History.progressRunnable);
                Schedule_History.progressDialog.dismiss();
            }
            Schedule_History.ll_Main_History.setVisibility(View.VISIBLE);
            Schedule_History.txtHistory_Connected_Status.setVisibility(View.GONE);
            Schedule_History.progressBar.setVisibility(View.GONE);


            // The history list is cleared on every reply, so each reply replaces what is shown.
            // "*H" plus DeviceID plus "/#" means the history is empty.
            Schedule_History.list_Schedule_History.clear();
            if (chat_resp.equals("*H" + DeviceID + "/#")) {
                Schedule_History.ll_lv_Schedule_history_status.setVisibility(View.VISIBLE);
                Schedule_History.listview_schedule_history.setVisibility(View.GONE);

            } else {
                Schedule_History.ll_lv_Schedule_history_status.setVisibility(View.GONE);

                // Entries lie between index 5 and the final character and are separated by "$".
                // Each entry needs at least seven "/" fields: 0 is the scan id, 1 to 3 a date with
                // a two-digit year, and 4 to 6 a time.
                String[] chat = chat_resp.substring(5, (chat_resp.length() - 1)).split("\\$");
                Schedule_History.ll_lv_Schedule_history_status.setVisibility(View.GONE);

                Schedule_History.listview_schedule_history.setVisibility(View.VISIBLE);


                for (int i = 0; i < chat.length; i++) {
                    Log.d("Schedule History[" + i + "]", chat[i]);
                    String[] chat_sch = chat[i].split("/");
                    String str_date = chat_sch[1] + "/" + chat_sch[2] + "/20" + chat_sch[3];
                    String str_time = chat_sch[4] + ":" + chat_sch[5] + ":" + chat_sch[6];
                    String date_time = str_date + " " + str_time;

                    String scan_id = chat_sch[0];
                    Schedule_History.list_Schedule_History.add(new Schedule_history_prop(scan_id, date_time));
                    Schedule_History.adapter_Scan.notifyDataSetChanged();
                }
                Log.d("History size",""+Schedule_History.list_Schedule_History.size());

                // A count of exactly 20 shows the "view more" link; any other count hides it.
                if(Schedule_History.list_Schedule_History.size()==20){
                    Log.d("View More", "VISIBLE");

                    Schedule_History.txtViewMoreHistory.setVisibility(View.VISIBLE);
                }else{
                    Schedule_History.txtViewMoreHistory.setVisibility(View.GONE);
                }
            }


        }
        //Remote Unlock
        else if (chat_resp.substring(0, 4).equals("*u" + DeviceID)) {
            // The "*u" reply confirms a remote unlock and closes the unlock progress dialog if it
            // is showing.
            if (Analytics.progressDialog.isShowing()) {
                Analytics.pdCanceller.removeCallbacks(Analytics.progressRunnable);
                Analytics.progressDialog.dismiss();
            }

            // The text after the last "/" with "OK" removed is the door number. Example:
            // "*u00/3OK" gives "3OK", then 3. That number is used directly as the index into
            // Analytics.buttons.
            int unlock_no = Integer.parseInt((chat_resp.substring(chat_resp.lastIndexOf('/') + 1)).replace("OK",""));


            Button button = findViewById(Analytics.buttons[unlock_no]);
            button.setCompoundDrawablesWithIntrinsicBounds( 0, R.mipmap.door_off, 0, 0);

        }
        //Settings data
        else if (chat_resp.length() >= 5 && chat_resp.substring(0, 2).equals("*P") && chat_resp.substring(chat_resp.length() - 1).equals("#")) {
            // Only "*P" is compared here, with no DeviceID. The whole reply, unparsed, goes to
            // setting_data.
            Setting_page.pdCanceller.removeCallbacks(Setting_page.progressRunnable);

            Setting_page.ll_Main_Setting.setVisibility(View.VISIBLE);
            Setting_page.txtSetting_Connected_Status.setVisibility(View.GONE);
            Setting_page.progressBar.setVisibility(View.GONE);

            Setting_page.MainPreferenceFragment.setting_data(chat_resp);
        }
        //OnMessage Factory Reset
        else if (chat_resp.equals("*F"+DeviceID+"/OK"))
        {
            // Closes the reset dialog that the START reply opened below, then shows a success
            // alert.
            if (Setting_page.progressDialog.isShowing())
            {
                Setting_page.progressDialog.dismiss();
            }
            Setting_page.pdCanceller.removeCallbacks(Setting_page.progressRunnable);

            Setting_page.alert(Setting_page.cnt, "Success!", "Factory Reset Successfully Done!");
        }
        else if(chat_resp.equals("*F"+DeviceID+"/START"))
        {
            // The pending progressRunnable is cancelled and the dialog is reused with a reset
            // message. It stays open until the "*F" OK reply dismisses it.
            Setting_page.pdCanceller.removeCallbacks(Setting_page.progressRunnable);

            Setting_page.progressDialog.setMessage("Reseting a Device... Please Wait...");
            Setting_page.progressDialog.show();
        }
        else if (chat_resp.equals("*R"+DeviceID+"OK"))
        {
            // This OK reply has no "/" before "OK", unlike the other OK replies. The dialog it
            // shows is closed by the "*Z" branch below.
            Setting_page.pdCanceller.removeCallbacks(Setting_page.progressRunnable);

            Setting_page.progressDialog.setMessage("Rebooting a Device... Please Wait...");
            Setting_page.progressDialog.show();
        }
        else if (chat_resp.substring(0, 2).equals("*Z") && Setting_page.isRunning)
        {
            // Any reply starting with "*Z" is accepted while Setting_page is running, but only a
            // dialog that is still showing is closed and followed by the success alert.
            if (Setting_page.progressDialog.isShowing())
            {
                Setting_page.pdCanceller.removeCallbacks(Setting_page.progressRunnable);

                Setting_page.progressDialog.dismiss();
                Setting_page.alert(Setting_page.cnt, "Success!", "Device Successfully Rebooted\n\n");
            }
        }

    }

    public void exit_dialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.terminate_dialog, null);
        dialog.setView(view);
        dialog.setTitle("Confirmation");
        dialog.setMessage("Are you sure you want to Exit?");
        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Calls prefManager.Login(false) before finishing. The connected case in mHandler
                // checks getIsLogin to decide whether to open the login screen.
                prefManager.Login(false);
                finish();
            }
        });
        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The ad view belongs to the inflated dialog layout, not to the activity. It is made
        // visible only in onAdLoaded.
        AdView mAdView = view.findViewById(R.id.adView_exit_dialog);
        // Set an AdListener.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        dialog.create().show();
    }

    public void Logout_Confirmation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setMessage("Are you really want to Logout?");
        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                StopLog();

                // Only the current page's data is cleared. The other page keeps its views until
                // its next update.
                if(viewPager.getCurrentItem() == 0){
                    Analytics.ll_Log.setVisibility(View.GONE);
                    Analytics.ll_Analytic_data.setVisibility(View.GONE);
                }
                else if(viewPager.getCurrentItem() == 1){
                    Users.list.clear();
                    Users.adapter.notifyDataSetChanged();
                }

                prefManager.Login(false);

                // The login result comes back through REQUEST_Login, which either restarts polling
                // or sends the "*L" command, depending on the page.
                launchLoginScreen();
            }
        });
        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create().show();
    }

    /**
     * Also serves as the running flag: StartLog makes it non-null when it schedules the poll, and
     * StopLog sets it back to null.
     */
    static Handler mHandlerLog;

    // Polls the device for its log every 2 seconds
    static Runnable mActionGetLog = new Runnable() {
        @Override
        public void run() {
            System.out.println("Request for Log...");
            // Each run sends "*?" plus DeviceID plus DevicePassword plus "%" and then schedules
            // itself 2000 ms later. While the service is not connected, sendmessage drops the
            // command, but the loop keeps running until StopLog.
            sendmessage("*?"+DeviceID+DevicePassword+"%");
            mHandlerLog.postDelayed(this, 2000);
        }
    };


    /**
     * Returns early while a poll is scheduled, so repeated calls from onResume, login and connect
     * never stack two loops. The Handler binds to the caller's Looper; every call shown here comes
     * from the main thread.
     */
    public static void StartLog()
    {
        if (mHandlerLog!=null)
            return;
        mHandlerLog = new Handler();
        // A delay of 0 sends the first log request as soon as the looper gets to it, and later
        // requests follow every 2 s.
        mHandlerLog.postDelayed(mActionGetLog, 0);
        System.out.println("*******  Start Log  ********");
    }


    /**
     * Does nothing when no poll is running, so callers need not check first.
     */
    public static void StopLog()
    {
        if (mHandlerLog==null)
            return;
        mHandlerLog.removeCallbacks(mActionGetLog);
        mHandlerLog = null;
        System.out.println("*******  Stop Log  ********");
    }

    public void startDeviceSelectionActivity() {
        Intent manually = new Intent(this, DeviceListActivity.class);
        // The extra marks that the list was opened from here. Its result comes back as
        // REQUEST_CONNECT_DEVICE.
        manually.putExtra("Manually", "From Mainactivity");
        startActivityForResult(manually, REQUEST_CONNECT_DEVICE);
    }

    public void alert_WrongPassword() {
        if ((null == alertDialog) || (!alertDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            // Set the title
            builder.setTitle("Alert!");
            // Display a message on alert dialog
            builder.setMessage("Wrong Password! Please try again!")
                    // Set the action buttons
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            dialog.dismiss();
                            // Runs after the dialog is dismissed, so the restart happens with no
                            // dialog left attached.
                            LoginAgain();
                        }
                    });

            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Clears the login flag and relaunches the app's launcher activity. CLEAR_TASK with NEW_TASK
     * clears the existing task, closing this activity along with any others in it.
     */
    public void LoginAgain(){

        prefManager.Login(false);

        // Restart the app from its launch activity
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
        finish();
    }


    private void launchLoginScreen_TryAgain() {
        Intent intent = new Intent(this, Login.class);
        // Same as launchLoginScreen, plus a TRY_AGAIN extra. Both results arrive as REQUEST_Login.
        intent.putExtra("TRY_AGAIN", "TRY_AGAIN");
        startActivityForResult(intent, REQUEST_Login);
    }

    private void launchLoginScreen() {

        Intent intent = new Intent(this, Login.class);
        startActivityForResult(intent, REQUEST_Login);
    }

    /**
     * Called on each resume. The previous banner is destroyed and replaced, so the container and
     * mAdView hold only one AdView, which onPause pauses and onDestroy destroys.
     */
    private void loadBanner() {

        // Create the ad view.

        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        // Clears the container before adding the new banner, so the old one is not left in the
        // layout.
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        mAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                // The container is made visible only once an ad has actually loaded.
                adContainerView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void loadFullpageAds() {

    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            // Falls back to the full display width when the container has not been laid out yet.
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts the width from pixels to dp, which is what the adaptive size needs. Example:
        // 1080 pixels at density 2.75 gives 392.7, cut to 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }


}
