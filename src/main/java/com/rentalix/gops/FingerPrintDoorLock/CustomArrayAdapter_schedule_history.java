/*
 * Adapts a list of Schedule_history_prop entries to two-line rows, with each entry's event name on
 * the first line and its event time on the second.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The history list over Schedule_History.list_Schedule_History itself: each row shows the entry's
 * name and time.
 */
class CustomArrayAdapter_schedule_history extends ArrayAdapter<Schedule_history_prop> {

    CustomArrayAdapter_schedule_history(ArrayList<Schedule_history_prop> list, Context context) {
        // Passing text1 as the field id lets the base adapter inflate or reuse the two-line row
        // and fill text1 with the item's toString, which getView then overwrites.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getEvent_name());
        ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getEvent_Time());
        return view;
    }
}
