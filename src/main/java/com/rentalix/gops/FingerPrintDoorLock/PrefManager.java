/*
 * Stores the paired Bluetooth MAC, a location-permission flag and a keep-screen flag in the
 * private preferences file "SmartTimerPlug". The login state is not kept there. It lives in a
 * static field, so every instance shares it, it starts false, and it is lost when the process
 * ends.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

class PrefManager {
        private SharedPreferences pref;
      static boolean isLogin;
        private SharedPreferences.Editor editor;
        private Context _context;

        private static final String PREF_NAME = "SmartTimerPlug";
        private static final String Keep = "Keep";
        private static final String Switch = "Switch";
        private static final String Bluetooth_Device_MAC = "Bluetooth_Device_MAC";

        PrefManager(Context context) {
            this._context = context;
            pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Each instance reuses one editor. The setters call commit, which writes to storage
            // synchronously.
            editor = pref.edit();
            editor.apply();
        }

        boolean getKeepscreen() {
            return pref.getBoolean(Keep, false);
        }

        void Set_Bluetooth_MAC(String mac) {
            editor.putString(Bluetooth_Device_MAC, mac);
            editor.commit();
        }

        String get_Bluetooth_MAC() {
            // Returns null until Set_Bluetooth_MAC has stored a value.
            return pref.getString(Bluetooth_Device_MAC, null);
        }

        void setPermission() {
            // The permission's name string is used as the preference key.
            editor.putBoolean(Manifest.permission.ACCESS_COARSE_LOCATION, true);
            editor.commit();
        }

        Boolean getPermission() {
            return pref.getBoolean(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        }

        Boolean getIsLogin() {
            // Reads the shared static field, not the preferences file.
            return isLogin;
        }
        void Login(Boolean status) {
            isLogin = status;
        }


    }
