/*
 * Fragment that lists the device's users from a static list shared with User_Add and the grid
 * adapter. Each time it becomes visible it clears the list, shows a progress bar and sends a "*L"
 * request. The floating button opens User_Add for a new user, and tapping a grid item opens it
 * with that item's position. Static view fields let the static sendMSG and User_Add toggle
 * visibility, so onActivityCreated must have assigned them before either is used.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class Users extends Fragment {
    /**
     * A single shared instance: the adapter is built on it, User_Add reads it by index, and
     * setUserVisibleHint clears it.
     */
    public static final ArrayList<Users_prop> list = new ArrayList<>();
    public static FloatingActionButton fab;
    public static CustomArrayAdapter_users adapter;
    public static ProgressBar pb_Schedule_status;
    public static GridView listview_schedule;
    public static TextView txtStatus;
    public static LinearLayout ll_Main,ll_schedule_status;
    static Vibrator mVibrator ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The button is found in the host activity's layout, not in this fragment's view, and its
        // listener is replaced on each onCreateView.
        fab = getActivity().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 44 entries a new user can still be added; at 45 the alert is shown instead.
                if(list.size()<45){
                    startActivityForResult(new Intent(getActivity(), User_Add.class),0);
                }else{
                    alert("Alert","You can not add more than 45 Users");
                }
            }
        });
        return inflater.inflate(R.layout.users_layout, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        ll_schedule_status = getActivity().findViewById(R.id.ll_Schedule_status);
        txtStatus = getActivity().findViewById(R.id.txtStatus);
        ll_Main = getActivity().findViewById(R.id.ll_main);
        adapter = new CustomArrayAdapter_users(list, getContext());
        listview_schedule = getActivity().findViewById(R.id.listview_schedule);
        pb_Schedule_status = getActivity().findViewById(R.id.pb_schedule_status);

        listview_schedule.setAdapter(adapter);

        // Chooses between the grid and the empty-status layout once, at creation.
        if (list.size() == 0) {
            listview_schedule.setVisibility(View.GONE);
            ll_schedule_status.setVisibility(View.VISIBLE);
        } else {
            listview_schedule.setVisibility(View.VISIBLE);
                ll_schedule_status.setVisibility(View.GONE);
            }
        listview_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                vibrate();
                Intent i = new Intent(getActivity(), User_Add.class);
                // User_Add reads Users.list.get(position), so the list must not change between the
                // tap and User_Add's onCreate.
                i.putExtra("list_position", position);
                startActivityForResult(i, 0);


            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, the old entries are dropped and views hidden before the new list
        // request goes out. This relies on onActivityCreated having assigned the views.
        if (isVisibleToUser) {
            listview_schedule.setVisibility(View.GONE);
            list.clear();
            adapter.notifyDataSetChanged();
            ll_Main.setVisibility(View.GONE);
            pb_Schedule_status.setVisibility(View.VISIBLE);
            sendMSG("*L" + MainActivity.DeviceID + MainActivity.DevicePassword + "%");
            MainActivity.StopLog();
        }
    }

    /**
     * When connected, it shows the progress bar and hides the status text. In the other two
     * branches it shows the status text and hides the progress bar. The main layout is hidden in
     * all three branches.
     */
    public static void sendMSG(String msg) {

        if (MainActivity.mChatService != null) {
            // 3 = connected
            if (MainActivity.mChatService.getState()==3) {
                MainActivity.sendmessage(msg);
                pb_Schedule_status.setVisibility(View.VISIBLE);
                txtStatus.setVisibility(View.GONE);
                ll_Main.setVisibility(View.GONE);
            }else{
                pb_Schedule_status.setVisibility(View.GONE);
                txtStatus.setVisibility(View.VISIBLE);
                ll_Main.setVisibility(View.GONE);
            }

        } else {
            pb_Schedule_status.setVisibility(View.GONE);
            txtStatus.setVisibility(View.VISIBLE);
            ll_Main.setVisibility(View.GONE);
        }
    }
    public void alert(String st, String display) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(st);
        alertDialog.setMessage(display);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.create().show();
    }
    public void alert_Delete_All() {
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle("Delete?")
                .setMessage("Are you sure you want to delete all schedule?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The two lines after sendMSG run regardless of its outcome, so the
                        // progress bar ends up visible even after the not-connected branch hid it.
                        sendMSG("rmstar#");
                        ll_Main.setVisibility(View.GONE);
                        pb_Schedule_status.setVisibility(View.VISIBLE);
                    }
                })
                .create()
                .show();
    }

    public static void vibrate(){
        // Vibrates for 25 ms and needs onActivityCreated to have set mVibrator.
        mVibrator.vibrate(25);
    }

}
