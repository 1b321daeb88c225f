/*
 * Runs the reset steps for the lock's password over the Bluetooth chat service held in
 * MainActivity, and shows progress and a 12-second timeout for each request. The label on the one
 * action button picks the step. "Verify OTP" sends "*O" plus the device ID plus the code. "Save"
 * checks the new password and sends "*p" plus the ID plus the password plus "%". "OK" closes the
 * screen. The views are static fields so that the static sendMSG and progressRunnable can update
 * them. isRunning is true while the screen is in the foreground.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

public class Forget_password extends AppCompatActivity {
    private TextInputLayout edtNewPassword, edtReNewPassword, edtOTP;

    /**
     * Set true in onCreate and onResume, and false in onPause and onDestroy.
     */
    public static boolean isRunning;

    static Button btnChangePassword;
    static TextView txtStatus;
    static ProgressBar pb_change_password;
    static LinearLayout ll_OTP_Verification;
    static LinearLayout ll_reset;
    /**
     * One Handler shared by every instance. sendMSG removes any earlier timeout before it posts a
     * new one, so at most one is pending.
     */
    static Handler pdCanceller = new Handler();
    static Button cancelBtn;
    static boolean isPasswordChanged = false;

    PrefManager prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        isRunning = true;
        setContentView(R.layout.forget_password);
        // Stops a tap outside the window from closing the screen while it is shown as a dialog.
        this.setFinishOnTouchOutside(false);

        ll_OTP_Verification = findViewById(R.id.ll_OTP_Verification);
        ll_reset = findViewById(R.id.ll_reset);
        txtStatus = findViewById(R.id.txt_Update_Status);
        edtNewPassword = findViewById(R.id.edtNewPassword);
        edtReNewPassword = findViewById(R.id.edtReNewPassword);
        edtOTP = findViewById(R.id.edtOTP);
        pb_change_password = findViewById(R.id.pb_OTA_Update);
        btnChangePassword = findViewById(R.id.btn_Update);
        cancelBtn = findViewById(R.id.cancel);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's current label chooses what a press does. The labels checked are
                // "OK", "Verify OTP" and "Save".
                if (btnChangePassword.getText().equals("OK"))
                {
                    finish();
                }

                if (btnChangePassword.getText().equals("Verify OTP"))
                {
                    // Any non-empty code is accepted. For example, device ID "D1" and code "1234"
                    // produce "*OD11234".
                    if (edtOTP.getEditText().getText().length()!=0)
                    {
                        // Cancel stays disabled until the timeout runs or sendMSG finds no
                        // connection; either one re-enables it.
                        cancelBtn.setEnabled(false);
                        sendMSG("*O"+MainActivity.DeviceID+edtOTP.getEditText().getText().toString());
                    }
                    else
                    {
                        txtStatus.setText("Must Enter OTP");
                    }
                }
                else
                if (btnChangePassword.getText().equals("Save"))
                {
                    // Only the length is checked here, and it must be exactly 6 characters.
                    if (edtNewPassword.getEditText().getText().length()==6)
                    {
                        if (edtNewPassword.getEditText().getText().toString().equals(edtReNewPassword.getEditText().getText().toString()))
                        {
                        cancelBtn.setEnabled(false);
                        // For example, "123456" typed in both fields with device ID "D1" sends
                        // "*pD1123456%".
                        sendMSG("*p"+MainActivity.DeviceID+edtNewPassword.getEditText().getText().toString()+"%");
                        }
                        else
                        {
                            txtStatus.setText("New and Confirm Password Mismatch");
                        }
                    }
                    else
                    {
                        txtStatus.setText("Password must be a 6 digits");
                    }
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog();
            }
        });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Drops the pending timeout so it does not change this screen's views after the screen is
        // gone.
        pdCanceller.removeCallbacks(progressRunnable);
    }


    @Override public void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override public void onPause() {
        super.onPause();
        isRunning = false;
    }

    private void cancelDialog(){
        finish();
    }

    /**
     * Runs 12 s after the most recent connected send unless onDestroy removes it first. It
     * re-enables Cancel, hides the progress bar and shows the timeout text.
     */
    static Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d("Progress","Timeout 12 sec");
            cancelBtn.setEnabled(true);
            pb_change_password.setVisibility(View.GONE);
            txtStatus.setText("Timeout! Response not received from device");
        }
    };

    public static void sendMSG(String msg) {
        // A null service and a state other than 3 both report not connected and re-enable Cancel.
        if (MainActivity.mChatService != null) {
            // Check that we're actually connected (state 3) before trying anything
            if (MainActivity.mChatService.getState() == 3) {
                MainActivity.sendmessage(msg);
                pb_change_password.setVisibility(View.VISIBLE);
                txtStatus.setText("Please wait for response...");
                // Removing before posting restarts the countdown, so the timeout is measured from
                // the latest send rather than the first one.
                pdCanceller.removeCallbacks(progressRunnable);
                // 12 * 1000 = 12000 ms, which matches the "12 sec" log text in progressRunnable.
                pdCanceller.postDelayed(progressRunnable,  12 * 1000);
            }
            else
            {
                txtStatus.setText("You are not connected with device");
                pb_change_password.setVisibility(View.GONE);
                cancelBtn.setEnabled(true);
            }
        }
        else
        {
            txtStatus.setText("You are not connected with device");
            pb_change_password.setVisibility(View.GONE);
            cancelBtn.setEnabled(true);
        }
    }

    /**
     * Clears the in-memory login flag, then starts the app's launch activity.
     */
    public void LoginAgain() {
        prefManager.Login(false);
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK together with NEW_TASK removes the activities already in the task, so the
        // launch activity starts fresh.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
        finish();
    }


}
