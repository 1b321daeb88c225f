/*
 * Dialog-style activity that changes the device password. It accepts only a six-character new
 * password and sends "*n" with the device ID, the old password and the new one. Each send shows a
 * progress bar and restarts a 12-second timeout, which re-enables Cancel and reports that no
 * response arrived. The main button has two modes chosen by its label: when it reads "OK",
 * isPasswordChanged decides between opening the login screen and just closing. Static views and
 * handlers let the static sendMSG and the timeout update whichever instance is current.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

public class changePassword extends AppCompatActivity {
    PrefManager prefManager;
    private TextInputLayout edtOldPassword,edtNewPassword;
    static Button btnChangePassword,cancelBtn;
    static Handler pdCanceller = new Handler();
    static ProgressBar pb_change_password;
    public static boolean isRunning;
    static TextView txtStatus;
    /**
     * Static, so the value outlasts a single instance; it starts false and is read when the button
     * reads "OK".
     */
    static boolean isPasswordChanged=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager=new PrefManager(this);
        isRunning = true;

        // Finding the dialog's layout
        setContentView(R.layout.change_password);

        // Make sure we cant cancel the dialog by tapping outside of the dialog's area
        setFinishOnTouchOutside(false);
        txtStatus=findViewById(R.id.txt_Update_Status);
        edtOldPassword=findViewById(R.id.edtOldPassword);
        edtNewPassword=findViewById(R.id.edtNewPassword);
        pb_change_password=findViewById(R.id.pb_OTA_Update);
        btnChangePassword=findViewById(R.id.btn_Update);
        cancelBtn = findViewById(R.id.cancel);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label selects the mode: "OK" closes the screen, and any other label submits
                // the change.
                if(btnChangePassword.getText().equals("OK")){

                    if (isPasswordChanged){
                        launchLoginScreen();
                    }else{
                        finish();
                    }
                }else {
                    // Only the length is checked, and it must be exactly 6; "12345" shows the
                    // message and sends nothing. The old password is not checked here.
                    if (edtNewPassword.getEditText().getText().length() == 6) {
                        // Cancel stays disabled while waiting and is re-enabled by the timeout or
                        // by either not-connected branch.
                        cancelBtn.setEnabled(false);
                        // The message has the form "*n"+DeviceID+old+"%"+new. Unlike the other
                        // screens' commands, it does not use the stored DevicePassword.
                        sendMSG("*n" + MainActivity.DeviceID + edtOldPassword.getEditText().getText().toString() + "%" + edtNewPassword.getEditText().getText().toString());
                    } else {
                        txtStatus.setText("Password must be a 6 digits");
                    }
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * Runs 12000 ms after a send unless it is removed first.
     */
    static Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("Progress", "Timeout 12 sec");
            cancelBtn.setEnabled(true);
            pb_change_password.setVisibility(View.GONE);
            txtStatus.setText("Timeout! Response not received from device");

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning=false;
        // Removing the pending timeout keeps it from touching this screen's views after the
        // activity is destroyed.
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


    private void cancelDialog() {
        finish();
    }

    public static void sendMSG(String msg) {

        if (MainActivity.mChatService != null) {
            // 3 = connected
            if (MainActivity.mChatService.getState()==3) {
                MainActivity.sendmessage(msg);
                pb_change_password.setVisibility(View.VISIBLE);
                txtStatus.setText("Please wait for response...");
                // Clearing before posting makes a repeated send restart the 12-second window
                // instead of queueing a second timeout.
                pdCanceller.removeCallbacks(progressRunnable);
                pdCanceller.postDelayed(progressRunnable,12000);

            }else{
                txtStatus.setText("You are not connected with device");
                pb_change_password.setVisibility(View.GONE);
                cancelBtn.setEnabled(true);
            }

        } else {
            txtStatus.setText("You are not connected with device");
            pb_change_password.setVisibility(View.GONE);
            cancelBtn.setEnabled(true);
        }
    }

    /**
     * Clears the stored login flag, then restarts the app's launch activity with CLEAR_TASK and
     * NEW_TASK so the existing back stack is dropped.
     */
    public void LoginAgain(){
        prefManager.Login(false);
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(mStartActivity);
        finish();
    }

    /**
     * Unlike LoginAgain, this opens Login on top of the current task without clearing it, then
     * finishes this screen.
     */
    private void launchLoginScreen() {
        startActivity(new Intent(changePassword.this, Login.class));
        finish();
    }

}
