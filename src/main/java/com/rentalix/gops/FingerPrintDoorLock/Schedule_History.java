/*
 * Asks the lock for its event history over the Bluetooth chat service and lists it from the static
 * list_Schedule_History. On create it requests "*H" plus ID plus password plus "%020". The "View
 * more" footer requests the same with "%1000", and Refresh and "Try Again" resend LastCommand.
 * While a connected request is pending, a non-cancelable progress dialog shows and a 12 s timeout
 * is posted. The timeout dismisses the dialog and offers a retry. The views are static so that the
 * static sendMSG, alert and historyTime can reach them.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Schedule_History extends AppCompatActivity {
    public static TextView txtHistoryTime;
    public static ListView listview_schedule_history;
    public static ProgressBar progressBar;

    public static CustomArrayAdapter_schedule_history adapter_Scan;
    /**
     * Final and static, so one list outlives any single activity instance. Each onCreate builds a
     * new adapter over this same list.
     */
    public static final ArrayList<Schedule_history_prop> list_Schedule_History = new ArrayList<>();
    public static LinearLayout ll_Main_History;
    public static LinearLayout ll_lv_Schedule_history_status;

    static String LastCommand;
    static Button txtViewMoreHistory;

    /**
     * Holds the most recently created instance. The timeout alert uses it as its context.
     */
    public static Context ctxt;

    public static boolean  isRunning = false;
    public static TextView txtHistory_Connected_Status,txtSchedule_History;

    static ProgressDialog progressDialog;
    static Handler pdCanceller = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_history);
        ctxt = this;
        isRunning = true;
        // Not cancelable, so the user cannot close it; only the timeout or other code dismisses
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        progressBar=findViewById(R.id.prgressbar);
        adapter_Scan = new CustomArrayAdapter_schedule_history(list_Schedule_History, this);
        listview_schedule_history = findViewById(R.id.listview_schedule_history);
        listview_schedule_history.setAdapter(adapter_Scan);

        ll_Main_History= findViewById(R.id.ll_main_History);
        ll_lv_Schedule_history_status= findViewById(R.id.ll_lv_Schedule_history_status);
        txtSchedule_History=findViewById(R.id.txtSchedule_History);
        txtHistory_Connected_Status =findViewById(R.id.txtHistory_Connected_Status);


        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, then added as the list's footer so the "View more" button sits
        // after the last row.
        FrameLayout footerLayout = (FrameLayout) inflater.inflate(R.layout.schedule_history_view_more,null);
        // Looked up in the activity's layout, not in the footer.
        txtHistoryTime= findViewById(R.id.txtHistoryTime);
        txtViewMoreHistory= footerLayout.findViewById(R.id.txtViewMoreHistory);
        listview_schedule_history.addFooterView(footerLayout);

        txtViewMoreHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same request as the first load except for the suffix: "%1000" instead of "%020".
                sendMSG("*H" + MainActivity.DeviceID + MainActivity.DevicePassword + "%1000");
            }
        });

        // This first request also sets LastCommand, so Refresh has something to resend from the
        // start.
        sendMSG("*H" + MainActivity.DeviceID + MainActivity.DevicePassword+"%020" );
        loadFullpageAds();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("History", "Destroy");
        // Removes the pending timeout so it does not show an alert over a context that is being
        // destroyed.
        pdCanceller.removeCallbacks(progressRunnable);


    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history_refresh, menu);
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:

                // LastCommand is the last request asked for, the first load's at the least.
                sendMSG(LastCommand);
                break;


        }
        // Every item, Refresh included, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }




    /**
     * Shows a plain message with a single "OK" button that only dismisses it.
     */
    public static void show_alert_msg(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void loadFullpageAds() {
    }

    /**
     * Runs 12 s after the latest connected send unless onDestroy removes it first.
     */
    static Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d("Progress","Timeout 12 sec");
            progressDialog.dismiss();
            // The alert's "Try Again" resends LastCommand, which starts a new 12 s timeout if
            // still connected.
            alert(ctxt, "Timeout!","Response not Received");
        }
    };

    public static void sendMSG(String msg) {
        // Recorded on every request, so Refresh and "Try Again" repeat the last one asked for,
        // even when it could not go out.
        LastCommand = msg;
        if (MainActivity.mChatService != null) {
            // Check that we're actually connected (state 3) before trying anything
            if (MainActivity.mChatService.getState() == 3) {
                MainActivity.sendmessage(msg);
                progressBar.setVisibility(View.VISIBLE);
                ll_Main_History.setVisibility(View.GONE);
                txtHistory_Connected_Status.setVisibility(View.GONE);
                // The same dialog is shown again on each connected send, and no timeout clears it
                // until a response or the next timeout.
                progressDialog.show();
                pdCanceller.removeCallbacks(progressRunnable);
                pdCanceller.postDelayed(progressRunnable,  12 * 1000);
            }
            else
            {
                // When not connected, no timeout is posted and the dialog is not shown. Only the
                // status text replaces the list.
                progressBar.setVisibility(View.GONE);

                txtHistory_Connected_Status.setVisibility(View.VISIBLE);
                ll_Main_History.setVisibility(View.GONE);
            }
        }
        else {
            progressBar.setVisibility(View.GONE);
            txtHistory_Connected_Status.setVisibility(View.VISIBLE);
            ll_Main_History.setVisibility(View.GONE);
        }
    }

    /**
     * "Try Again" goes back through sendMSG, so it passes the same connection checks and is
     * recorded as LastCommand again.
     */
    public static void alert(Context context, String Title , String message){
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);

        alertDialog.setTitle(Title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Try Again!",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendMSG(LastCommand);
                    }
                });

        // Showing Alert Message
        alertDialog.create().show();
    }

    public static  void  historyTime(String ti)
    {
        // For example, ti "10:30" shows "Last view at: 10:30".
        txtHistoryTime.setText("Last view at: "+ ti);
    }

    public void ActionBar_setSubTitile(String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, the subtitle is dropped and nothing is logged.
        if (actionBar != null) {
            Log.d("Action bar Sub title", subtitle);
            actionBar.setSubtitle(subtitle);
        }
    }
}
