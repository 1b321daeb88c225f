/*
 * Drives a screen of four door buttons and a set-time dialog that send text commands through
 * MainActivity's connection. A door press plays a sound and sends a "*u" command with
 * MainActivity.DeviceID, DevicePassword and the door number. sendMSG then shows a blocking
 * progress dialog and arms a 6-second timeout that dismisses it and raises an alert. Long-pressing
 * the time label opens a live clock dialog whose Set button sends the time as a "*T" command. The
 * shared state lives in static fields, so onActivityCreated must run before sendMSG or
 * progressRunnable can use progressDialog and cntx.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Analytics extends Fragment {

    /**
     * Created in onActivityCreated; sendMSG and progressRunnable both use it, so they depend on
     * that having run.
     */
    static ProgressDialog progressDialog;
    /**
     * Schedules progressRunnable; sendMSG re-arms it on each "*u" send.
     */
    static Handler pdCanceller = new Handler();

    public static ProgressBar pb_Analytics;
    public static TextView txt_Analytics_Status;
    public static LinearLayout ll_Analytic_data;
    public static TextView txtCurrent_Time;
    public static LinearLayout ll_Log;

    /**
     * Saved so the static progressRunnable has a context for its timeout alert.
     */
    static Context cntx;
    /**
     * Written by the dialog's 100 ms ticker and read back by the Set button, so Set sends whatever
     * time was last shown.
     */
    static String currentDate;
    /**
     * Slot 0 is a placeholder, so door number i is at buttons[i] and the loop runs from 1 to 4.
     */
    static int[] buttons = {0, R.id.btnDoor1, R.id.btnDoor2, R.id.btnDoor3, R.id.btnDoor4};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.analytics_layout, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Analytics", "Created");

        super.onActivityCreated(savedInstanceState);

        // These views are looked up through the activity and kept in public static fields, so code
        // can reach them without a reference to this fragment.
        cntx = getActivity();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        pb_Analytics = getActivity().findViewById(R.id.pb_Analytics);
        txt_Analytics_Status = getActivity().findViewById(R.id.txt_Analytics_status);
        ll_Analytic_data = getActivity().findViewById(R.id.ll_Analyatic_data);
        txtCurrent_Time = getActivity().findViewById(R.id.txtCurrent_Time);
        ll_Log = getActivity().findViewById(R.id.ll_Log);

        txtCurrent_Time.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no ordinary click follows it.
                show_Current_Time_prompt(getActivity());

                return true;
            }
        });

        for (int i=1; i<=4; i++) {
            final int finalI = i;
            Button v = getActivity().findViewById(buttons[i]);
            v.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   switch_sound();
                   // For door 2 this sends "*u" + DeviceID + DevicePassword + "%2". The sound
                   // plays even when sendMSG drops the message for lack of a connection.
                   sendMSG("*u" + MainActivity.DeviceID + MainActivity.DevicePassword + "%" + finalI);
               }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && MainActivity.mChatService != null) {
            // state 3: connected
            if (MainActivity.mChatService.getState() == 3) {
                // Becoming visible while connected starts the log through MainActivity.
                MainActivity.StartLog();
            }
        }
    }


    /**
     * Messages are dropped silently unless the service exists and is in state 3. Only messages
     * containing "*u" start the wait. Removing the callback before posting it restarts the 6000 ms
     * window, so repeated presses leave one pending timeout instead of several.
     */
    public static void sendMSG(String msg) {
        if (MainActivity.mChatService != null) {
            if (MainActivity.mChatService.getState() == 3) {
                MainActivity.sendmessage(msg);
                if (msg.contains("*u")) {
                    progressDialog.show();
                    pdCanceller.removeCallbacks(progressRunnable);
                    pdCanceller.postDelayed(progressRunnable, 6000);
                }
            }
        }
    }


    /**
     * The OK listener is empty; pressing it only dismisses the dialog.
     */
    public static void alert(Context context, String title, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.create().show();
    }



    public static void show_Current_Time_prompt(Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        final TextView txtCurrent_time = new TextView(context);
        txtCurrent_time.setTextSize(16);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(40, 40, 40, 40);
        txtCurrent_time.setLayoutParams(lp);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(txtCurrent_time);

        // Tied to the thread that opens the dialog. The dismiss listener clears it, which stops
        // the ticker.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                currentDate = new SimpleDateFormat("dd-MM-yy HH:mm:ss", Locale.UK).format(new Date());
                txtCurrent_time.setText("Current Time: " + currentDate);
                // Reposts itself every 100 ms, keeping currentDate and the label current until the
                // dialog is dismissed.
                handler.postDelayed(this, 100);
            }
        }, 100);

        builder.setTitle("Set Time");
        builder.setCancelable(false);
        builder.setView(ll);
        // A null listener here, replaced in onShow, keeps a Set press from auto-dismissing the
        // dialog, so it closes only after the command is sent.
        builder.setPositiveButton("Set", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final android.app.AlertDialog mAlertDialog = builder.create();
        // Set and Cancel both dismiss the dialog, which ends the 100 ms updates.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacksAndMessages(null);
            }
        });

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // getButton returns the button only once the dialog is shown, which is why the
                // listener is attached here.
                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // This re-parses the last ticked string with the same pattern, so Set
                            // sends the time the label showed. If Set is pressed before the first
                            // tick fills currentDate, parse fails and the catch leaves the dialog
                            // open.
                            Date date1 = new SimpleDateFormat("dd-MM-yy HH:mm:ss", Locale.UK).parse(currentDate);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date1);
                            // substring(2) keeps the last two digits of a four-digit year.
                            String yy = String.valueOf(calendar.get(Calendar.YEAR)).substring(2);
                            // Calendar.MONTH counts from 0, so January becomes 1 before
                            // formatting.
                            String mm = utils.checkDigit(calendar.get(Calendar.MONTH) + 1);
                            String dd = utils.checkDigit(calendar.get(Calendar.DAY_OF_MONTH));
                            String hh = utils.checkDigit(calendar.get(Calendar.HOUR_OF_DAY));
                            String mi = utils.checkDigit(calendar.get(Calendar.MINUTE));
                            String ss = utils.checkDigit(calendar.get(Calendar.SECOND));
                            // Maps Monday to "01" through Sunday to "07", unlike Calendar's own
                            // numbering where Sunday is 1. Every DAY_OF_WEEK value matches one
                            // branch, so "00" is never sent in practice.
                            String day = "00";
                            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                                day = "01";
                            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                                day = "02";
                            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                                day = "03";
                            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                                day = "04";
                            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                                day = "05";
                            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                                day = "06";
                            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                day = "07";
                            }


                            Log.d("Log", "*T" + MainActivity.DeviceID + dd + mm + yy + day + hh + mi + ss);
                            // The command is "*T" + DeviceID + dd mm yy + weekday code + hh mi ss,
                            // with no separators. It contains no "*u", so no progress dialog or
                            // timeout is started.
                            sendMSG("*T" + MainActivity.DeviceID + dd + mm + yy + day + hh + mi + ss);

                            dialog.dismiss();
                        } catch (Exception ee) {
                            Log.d("Time Exception", ee.toString());
                        }
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * Runs 6000 ms after the last "*u" send unless its callback has been removed. It closes the
     * progress dialog and reports that no response came.
     */
    static Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("Progress", "Timeout 6 sec");
            progressDialog.dismiss();
            alert(cntx, "Timeout", "Response not Received");
        }

    };


    /**
     * Plays the "on" sound once; the completion listener frees the player afterwards. create()
     * returns the player already prepared, so it is started here.
     */
    public void switch_sound() {
        final MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.on);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.release();
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();
            }
        });
        player.start();
    }

}
