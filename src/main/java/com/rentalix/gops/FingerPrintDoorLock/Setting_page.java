/*
 * Queries the lock for its ID and firmware when the screen is created and sends Factory Reset and
 * Reboot commands, all through MainActivity's link. The fragment's setting_data fills the ID and
 * firmware summaries from the "*P" reply. Every send restarts one shared 12-second timer, which
 * hides the progress views and shows a timeout alert. The views, the dialog and the timer are
 * static, so the static sendMSG and setting_data act on the screen created last.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The lock's settings: its ID and firmware version, Factory Reset and Reboot. Views are static so
 * that MainActivity.updateUI can show the lock's replies on the screen created last.
 */
public class Setting_page extends AppCompatActivity {

    /**
     * The screen created last. progressRunnable uses it for the timeout alert, and the fragment
     * uses it as its dialog context.
     */
    static Context cnt;
    /**
     * Set in onCreate and onResume and cleared in onPause, so it is true only while this screen is
     * in front.
     */
    public static boolean isRunning = false;
    static ProgressBar progressBar;
    static TextView txtSetting_Connected_Status;
    static LinearLayout ll_Main_Setting;

    static ProgressDialog progressDialog;
    /**
     * Holds the one pending timeout; sendMSG removes it before posting it again.
     */
    static Handler pdCanceller = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_page);
        cnt = this;
        isRunning = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        progressBar = findViewById(R.id.progressBar);
        txtSetting_Connected_Status = findViewById(R.id.txtSetting_Connected_Status);
        ll_Main_Setting = findViewById(R.id.ll_Main_Setting);

        // commit runs later, so prefDeviceId and prefFirmware are set only once the transaction
        // has run and the fragment's onCreate has finished.
        getFragmentManager().beginTransaction().replace(R.id.ll_Main_Setting, new MainPreferenceFragment()).commit();

        // The bar stays visible until the timeout hides it, or until sendMSG hides it because the
        // link is down.
        progressBar.setVisibility(View.VISIBLE);
        // With DeviceID "01" and DevicePassword "123456", the query reads "*P01123456%".
        sendMSG("*P" + MainActivity.DeviceID + MainActivity.DevicePassword + "%");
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout stops it from firing and showing an alert 12 seconds after
        // this screen is gone.
        pdCanceller.removeCallbacks(progressRunnable);
    }

    /**
     * Runs 12 seconds after the latest send unless it is removed first.
     */
    static Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("Progress", "Timeout 12 sec");
            progressDialog.dismiss();
            progressBar.setVisibility(View.GONE);
            alert(cnt, "Timeout!", "Response not Received");
        }
    };

    /**
     * Sends only when connected (state 3) and waits 12 seconds for the reply; a factory reset or a
     * reboot also shows the blocking dialog. Not connected shows the status text instead.
     */
    public static void sendMSG(String msg) {
        // A null service counts as not connected, and state 3 is the service's connected state.
        if (MainActivity.mChatService != null && MainActivity.mChatService.getState() == 3) {
            MainActivity.sendmessage(msg);
            // The "*P" query only refreshes the summaries, so it uses just the small bar; "*F" and
            // "*R" also show the blocking dialog.
            if (!msg.startsWith("*P")) {
                progressDialog.show();
            }
            // Removing before posting restarts the countdown, so two quick sends leave a single
            // timeout, 12 s after the later one.
            pdCanceller.removeCallbacks(progressRunnable);
            pdCanceller.postDelayed(progressRunnable, 12 * 1000);
        } else {
            // Hides the whole settings list and shows the not-connected text in its place.
            progressBar.setVisibility(View.GONE);
            ll_Main_Setting.setVisibility(View.GONE);
            txtSetting_Connected_Status.setVisibility(View.VISIBLE);
        }
    }

    public static void alert(Context context, String title, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setPositiveButton("OK", null);
        adb.create().show();
    }

    public static class MainPreferenceFragment extends PreferenceFragment {
        /**
         * Static so that the static setting_data can reach them; they are null until the
         * fragment's onCreate runs.
         */
        static Preference prefDeviceId, prefFirmware;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            prefDeviceId = findPreference("device_id");
            prefFirmware = findPreference("firmware");

            findPreference("factory_reset").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // "Yes" sends the factory reset and "No" just closes the dialog; cnt supplies
                    // the dialog context.
                    new AlertDialog.Builder(cnt)
                            .setTitle("Factory Reset?")
                            .setMessage("Are you sure you want to delete all users and history?")
                            .setNegativeButton("No", null)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sendMSG("*F" + MainActivity.DeviceID + MainActivity.DevicePassword + "%");
                                }
                            })
                            .create()
                            .show();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            findPreference("reboot").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    sendMSG("*R" + MainActivity.DeviceID + MainActivity.DevicePassword + "%");
                    return true;
                }
            });
        }

        /**
         * Shows the reply "*P" + ID + "/" + firmware version + "#".
         */
        public static void setting_data(String data) {
            // Drops the two-character "*P" prefix and the last character, then splits on "/", so
            // "*P12/1.0#" gives "12" and "1.0". The reply must contain a "/", because fields[1] is
            // read.
            String[] fields = data.substring(2, data.length() - 1).split("/");
            prefDeviceId.setSummary(fields[0]);
            prefFirmware.setSummary(fields[1]);
        }
    }
}
