/*
 * Screen for adding or editing one user of the door lock. It collects a name and four door
 * permissions, builds a text command and sends it through MainActivity's chat service. In edit
 * mode it reads the chosen entry of Users.list and sends a lookup request when it opens. Static
 * fields hold the current activity and its views, so the static methods (sendMSG, alert,
 * finger_print, steps) only work after onCreate has run. steps also needs finger_print to have
 * been called first, because it updates the progress dialog views that finger_print creates.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class User_Add extends AppCompatActivity {

    /**
     * Holds the most recently created instance; alert and finger_print build their dialogs on it.
     */
    static Context context;
    public static TextView Finger_Command;
    static EditText edtUSerName;
    static Button btnEnrollUser, btnCancelUser, btnDeleteUSer;

    static TextView txtNumberFinger;
    static TextView txtError;
    static CheckBox chkDoor1, chkDoor2, chkDoor3, chkDoor4;

    /**
     * Default validity strings that are joined as date then time, so the start part is
     * "000000"+"0000" = "0000000000".
     */
    String strStartDate_new = "000000", strStartTime_new = "0000";
    String strEndDate_new = "311299", strEndTime_new = "2359";
    /**
     * steps posts through this handler, so the progress updates run on the handler's looper and
     * not on the caller's thread.
     */
    private static Handler mHandler = new Handler();

    public static boolean isRunning;
    static int Finger_counter;
    /**
     * Starts at 1 and is replaced by finger_print's count; Step_runnable compares each step
     * against it.
     */
    static int Total_Finger = 1;
    static ProgressBar mProgress;
    public static AlertDialog mAlertDialog;
    static Activity activity = null;
    /**
     * Set only in edit mode. The update and delete commands append it.
     */
    static String User_ID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_add);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set true here and in onResume and false in onPause, so it reports whether this screen is
        // in the foreground.
        isRunning = true;

        context = this;
        activity=this;
        chkDoor1 = findViewById(R.id.chkDoor1);
        chkDoor2 = findViewById(R.id.chkDoor2);
        chkDoor3 = findViewById(R.id.chkDoor3);
        chkDoor4 = findViewById(R.id.chkDoor4);

        // Each box is enabled only when the matching Doors_Status entry is true, so the array
        // needs at least four entries. A disabled box keeps any checked state from setPerameters,
        // and the enroll handler reads isChecked whether or not the box is enabled.
        if (MainActivity.Doors_Status[0]) {
            chkDoor1.setEnabled(true);
        } else {
            chkDoor1.setEnabled(false);
        }
        if (MainActivity.Doors_Status[1]) {
            chkDoor2.setEnabled(true);
        } else {
            chkDoor2.setEnabled(false);
        }
        if (MainActivity.Doors_Status[2]) {
            chkDoor3.setEnabled(true);
        } else {
            chkDoor3.setEnabled(false);
        }
        if (MainActivity.Doors_Status[3]) {
            chkDoor4.setEnabled(true);
        } else {
            chkDoor4.setEnabled(false);
        }
        edtUSerName = findViewById(R.id.edtUSerName);
        // The character filter runs first and LengthFilter then caps the name at 20 characters.
        edtUSerName.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(20)});

        txtError = findViewById(R.id.txtError);
        btnDeleteUSer = findViewById(R.id.btnDeleteUser);
        btnCancelUser = findViewById(R.id.btn_UserCancel);
        btnEnrollUser = findViewById(R.id.btn_AddUser);

        // The default of -1 means add mode. Any other value is an index into Users.list and
        // selects edit mode.
        final int k = getIntent().getIntExtra("list_position", -1);
        if (k != -1) {
            setPerameters(k);

            btnEnrollUser.setText("Update");
            btnDeleteUSer.setVisibility(View.VISIBLE);
            // The stored ID is parsed as an int, so a non-numeric ID throws NumberFormatException
            // here. It is then reformatted with utils.checkDigit.
            User_ID=utils.checkDigit(Integer.parseInt(Users.list.get(k).User_ID));
            sendMSG("*l"+MainActivity.DeviceID+MainActivity.DevicePassword+"%"+User_ID);
        } else {
            btnEnrollUser.setText("Start Enroll");
            btnDeleteUSer.setVisibility(View.GONE);
        }

        btnCancelUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnDeleteUSer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_Delete();
            }
        });

        btnEnrollUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               txtError.setText("");
                String strUserName = "";
                // Each checked box sets its slot to '1'. For example, boxes 1 and 3 checked give
                // "1010".
                char Doors[] = {'0', '0', '0', '0'};
                if (edtUSerName.getText().length() == 0) {
                    edtUSerName.setError("Must Enter User Name");
                } else {
                    strUserName = edtUSerName.getText().toString();
                    if (chkDoor1.isChecked()) {
                        Doors[0] = '1';
                    }
                    if (chkDoor2.isChecked()) {
                        Doors[1] = '1';
                    }
                    if (chkDoor3.isChecked()) {
                        Doors[2] = '1';
                    }
                    if (chkDoor4.isChecked()) {
                        Doors[3] = '1';
                    }


                    String Schedule = null;

                    String StartDateTime = strStartDate_new + strStartTime_new;
                    String EndDateTime = strEndDate_new + strEndTime_new;
                    Log.d("StartDateTime", StartDateTime);
                    Log.d("EndDateTime", EndDateTime);
                    // The command is chosen by the button label set in onCreate, so changing
                    // either label changes which branch runs.
                    if (btnEnrollUser.getText().equals("Start Enroll")) {
                        // With name "Sam", the default dates and doors "1010", this yields
                        // "*A"+ID+password+"%Sam#00000000003112992359/1010".
                        Schedule = "*A" + MainActivity.DeviceID + MainActivity.DevicePassword + "%" + strUserName + "#" + StartDateTime + EndDateTime+ "/"+String.valueOf(Doors);
                    }else if(btnEnrollUser.getText().equals("Update")){
                        // Unlike add, the user ID goes directly before the name and "/0/" comes
                        // before the door flags.
                        Schedule = "*U" + MainActivity.DeviceID + MainActivity.DevicePassword + "%" + User_ID +strUserName+ "#" + StartDateTime + EndDateTime+ "/0/"+String.valueOf(Doors);
                    }
                    Log.d("Schedule", Schedule);
                    sendMSG(Schedule);
                }
            }
        });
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
    public void onBackPressed() {
        // Back sends "*L" before closing, while the Cancel button only finishes.
        sendMSG("*L" + MainActivity.DeviceID+MainActivity.DevicePassword+"%");
        finish();
    }

    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Each inserted character in this list is dropped, such as a typed '@' or the '#' of
            // a pasted "Sam#1". Returning null keeps the input unchanged.
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if ("@~#^|$%&*!/,:;".indexOf(source.charAt(i)) < 0) {
                    kept.append(source.charAt(i));
                }
            }
            return kept.length() == end - start ? null : kept;
        }
    };
    /**
     * Copies the stored name and door flags of entry k into the views. The flags are Boolean, so a
     * null one throws NullPointerException on unboxing.
     */
    public void setPerameters(int k) {
        edtUSerName.setText(Users.list.get(k).UserName);
        chkDoor1.setChecked(Users.list.get(k).Door1);
        chkDoor2.setChecked(Users.list.get(k).Door2);
        chkDoor3.setChecked(Users.list.get(k).Door3);
        chkDoor4.setChecked(Users.list.get(k).Door4);

    }

    public void alert_Delete() {
        new AlertDialog.Builder(this)
                .setTitle("Delete?")
                .setMessage("Are you sure you want to delete this User?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The delete button is shown only in edit mode, so User_ID has already
                        // been set when this runs.
                        sendMSG("*d"+MainActivity.DeviceID+MainActivity.DevicePassword+"%" + User_ID );
                    }
                })
                .create()
                .show();
    }
    /**
     * Sends only when the service exists and its state is 3, and shows an alert otherwise. After a
     * "*d" or "*U" message it hides the Users list, shows its progress bar and closes this screen.
     * The name filter blocks '*', so a typed name cannot add those markers.
     */
    public static void sendMSG(String msg) {

        if (MainActivity.mChatService != null) {
            // 3 = connected
            if (MainActivity.mChatService.getState() == 3) {
                MainActivity.sendmessage(msg);
                if (msg.contains("*d")||msg.contains("*U")) {
                    Users.ll_Main.setVisibility(View.GONE);
                    Users.pb_Schedule_status.setVisibility(View.VISIBLE);
                    activity.finish();
                }
            } else {
                alert("Alert", "You are not connected with Device");
            }

        } else {
            alert("Alert", "You are not connected with Device");
        }
    }

    public static void alert(String st, String display) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(st);
        alertDialog.setMessage(display);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.create().show();
    }

    /**
     * Builds a dialog that cannot be cancelled and starts at "0/number". It stores its text and
     * progress views in static fields for Step_runnable.
     */
    public static void finger_print(int number) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setPositiveButton("Abort", null);
        alertDialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.fingerprint_learn, null);
        alertDialogBuilder.setView(view);

        txtNumberFinger = view.findViewById(R.id.txtFingerNumber);
        mProgress = view.findViewById(R.id.circularProgressbar);
        mProgress.setProgress(0);   // Main Progress
        mProgress.setMax(number); // Maximum Progress

        Total_Finger = number;
        txtNumberFinger.setText("0/" + number);
        Finger_Command = view.findViewById(R.id.txtFingerLearn);

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
        // AlertDialog buttons exist only after show(), so the listener is attached here. Replacing
        // the default listener means the dialog closes only through the explicit dismiss after
        // "+~" is sent.
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendMSG("+~");
                mAlertDialog.dismiss();
            }
        });

    }

    /**
     * Each instance captures the step number at post time, so updates posted in a row keep their
     * own values.
     */
    private static class Step_runnable implements Runnable {
        private int step;

        Step_runnable(int step) {
            this.step = step;
        }

        @Override
        public void run() {

            txtNumberFinger.setText(step + "/" + Total_Finger);
            mProgress.setProgress(step);
            // With number 3 and step 3, the text reads "3/3" and the command text becomes the
            // success message.
            if (Total_Finger == step) {
                Finger_Command.setText("Successfully Done!");
            }

        }
    }

    /**
     * Can be called from any thread because the UI work is posted. It needs finger_print to have
     * set mProgress and the text views first.
     */
    public static void steps(int step) {
        mHandler.post(new Step_runnable(step));
    }
}
