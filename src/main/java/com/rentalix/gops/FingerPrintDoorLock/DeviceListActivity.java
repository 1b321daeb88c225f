/*
 * Shows each bonded Bluetooth device as a "name\naddress" row and keeps the addresses in a
 * parallel list in the same order, so a tapped row's position indexes its address. With no bonded
 * device, one placeholder row is shown with no address behind it.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists the phone's paired Bluetooth devices. Choosing one saves its address and returns RESULT_OK.
 */
public class DeviceListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);

        final ArrayList<String> addresses = new ArrayList<>();
        ArrayAdapter<String> devices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            devices.add(device.getName() + "\n" + device.getAddress());
            addresses.add(device.getAddress());
        }
        // The placeholder sits at position 0 while addresses is empty, so the click check below
        // ignores it.
        if (addresses.isEmpty()) {
            devices.add("No devices have been paired");
        }

        ListView list = findViewById(R.id.paired_devices);
        list.setAdapter(devices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row past the end of the address list, which can only be the placeholder, is
                // ignored: nothing is saved and the screen stays open.
                if (position < addresses.size()) {
                    new PrefManager(DeviceListActivity.this).Set_Bluetooth_MAC(addresses.get(position));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
