/*
 * Shows an about screen with a fixed version label and a button that opens this app's store
 * listing. If no app handles the store link, a toast is shown instead. It also has a helper that
 * reads the cache file named by filename into a string, and an empty ad hook called at the end of
 * onCreate.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;

public class About extends AppCompatActivity {

    TextView txtVersion;
    ImageView imgLOGO;
    Button btnCheck_Update;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        txtVersion = findViewById(R.id.txtVersion);
        txtVersion.setText("Version " + "1.8");

        imgLOGO = findViewById(R.id.imgLOGO);

        imgLOGO.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so nothing happens beyond
                // default handling.
                return false;
            }
        });

        btnCheck_Update = findViewById(R.id.btnCheck_Update);
        btnCheck_Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMarketApp();
            }
        });

        loadFullpageAds();
    }


    private void launchMarketApp() {
        // The market: link is built from this package's name; if no app handles it, startActivity
        // throws ActivityNotFoundException and the toast appears.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public String readfile() {
        File file = new File(getApplicationContext().getCacheDir(), filename);
        // The buffer is sized by File.length(), which is 0 for a missing file, so that case gives
        // an empty string; read errors are caught and the buffer is decoded as it stands.
        byte[] text = new byte[(int) file.length()];
        try {
            FileInputStream fis = new FileInputStream(file);
            fis.read(text);
            fis.close();
        } catch (Exception e) {
        }
        return new String(text);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadFullpageAds() {

    }


    public static final String filename = "log.txt";


}
