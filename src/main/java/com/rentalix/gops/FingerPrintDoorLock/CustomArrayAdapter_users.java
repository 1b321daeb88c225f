/*
 * Adapts a list of Users_prop entries to two-line cells, with the user's name above the user's ID.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The users grid over Users.list itself: each cell shows the user's name and ID.
 */
class CustomArrayAdapter_users extends ArrayAdapter<Users_prop> {

    CustomArrayAdapter_users(ArrayList<Users_prop> list, Context context) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView reuses convertView when one is given and binds text1 to the item's
        // toString. The next two lines replace both texts, so a User_ID of 7 shows as "ID: 7".
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).UserName);
        ((TextView) view.findViewById(android.R.id.text2)).setText("ID: " + getItem(position).User_ID);
        return view;
    }
}
