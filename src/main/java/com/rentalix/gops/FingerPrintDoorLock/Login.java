/*
 * Asks for the lock's password, stores it in MainActivity.DevicePassword and sets the in-memory
 * login flag. It then returns RESULT_OK to the activity that started it. Back opens a confirm
 * dialog, and "YES" returns result code 3 instead. A "TRY_AGAIN" extra makes the screen open with
 * a wrong-password message. The forgot link opens Forget_password, and the menu item opens About.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

public class Login extends AppCompatActivity {

     Button btnActivation;
     TextInputLayout edtPassword;

     TextView txtError, txtForgetPassword;
     private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        setContentView(R.layout.login);
        // Stops a tap outside the window from closing the screen while it is shown as a dialog.
        this.setFinishOnTouchOutside(false);
        btnActivation = findViewById(R.id.btnActivate);
        edtPassword =  findViewById(R.id.inputPass);

        txtError = findViewById(R.id.txtError);
        txtForgetPassword = findViewById(R.id.txtForgetPassword);

        txtForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchForgetScreen();
            }
        });



        // Only the presence of the extra matters; its value is never read.
        if(getIntent().getStringExtra("TRY_AGAIN")!=null )
        {
            txtError.setVisibility(View.VISIBLE);
            txtError.setText("Password may be wrong! Please try another!");
        }

      btnActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Any non-empty text is accepted. Nothing here checks the password against the
                    // device.
                    if (edtPassword.getEditText().getText().toString().length() > 0) {
                        txtError.setText("");
                        // Sets PrefManager's static flag only; nothing is written to storage.
                        prefManager.Login(true);
                        MainActivity.DevicePassword = edtPassword.getEditText().getText().toString();
                        // The caller sees RESULT_OK (-1), which tells it apart from the exit code
                        // 3 set in exit_dialog.
                        setResult(RESULT_OK, new Intent());
                        Login.this.finish();
                     
                    }  else
                    {
                        txtError.setVisibility(View.VISIBLE);
                        txtError.setText("Must Enter Password");
                    }
                } catch (Exception e) {
                    // The exception is logged and dropped, and the screen stays open.
                    Log.d("Exception", e.toString());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only the dialog's "YES" does.
        exit_dialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {




        switch(item.getItemId())
        {
            case R.id.action_View_More:
                startActivity(new Intent(this, About.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }


    }

    private void launchForgetScreen() {
        startActivity(new Intent(this, Forget_password.class));
    }

    public void exit_dialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Are you sure you want to Exit?");
        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 3 is a custom result code for "user chose to exit". How it is handled depends on
                // the caller.
                Login.this.setResult(3);
                Login.this.finish();
            }
        });

        // "NO" only dismisses the dialog and leaves the login screen as it was.
        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        dialog.create().show();
    }



}
