/*
 * Static helpers that turn the phone clock and user-entered times and dates into the fixed-width
 * digit strings used by the device, and parse device times back. The two clock-based builders read
 * the current Calendar and zero-pad each field through checkDigit. Each format helper parses with
 * one SimpleDateFormat pattern, prints with another, and returns "Invalid" on a ParseException.
 * The only outside state read is MainActivity.DeviceID, used by getTimeToSynce.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import android.util.Log;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class utils {

    /**
     * Each two-digit field is reversed, then they are joined as hour, date, month, year. For
     * example, 15 Mar 2024 at 09h gives "90"+"51"+"30"+"42" = "90513042". The value changes every
     * hour.
     */
    public static String getPasswordForChangeEnroll(){
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Keeps the last two digits of a four-digit year, so 2024 becomes "24".
        year = year.substring(2);
        // Calendar.MONTH counts from zero, so adding one gives 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        year = reverse(year);
        String str_month = utils.reverse(utils.checkDigit(month));
        String str_date = utils.reverse(utils.checkDigit(date));
        String str_hour = utils.reverse(utils.checkDigit(hour));

        return str_hour+str_date+str_month+year;
    }
    public static String reverse(String str) {
        return new StringBuffer(str).reverse().toString();
    }

    /**
     * Builds "*T", the device id, ddMMyy, a two-digit weekday code, then HHmmss. For example,
     * Friday 15 Mar 2024 at 09:05:07 gives "*T" + id + "150324" + "05" + "090507".
     */
    public static String getTimeToSynce(){
        String week_code = "";

        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        year = year.substring(2);
        String month = checkDigit(calendar.get(Calendar.MONTH) + 1);
        String date = checkDigit(calendar.get(Calendar.DATE));
        String hour = checkDigit(calendar.get(Calendar.HOUR_OF_DAY));
        String min = checkDigit(calendar.get(Calendar.MINUTE));
        String sec = checkDigit(calendar.get(Calendar.SECOND));

        // Maps weekdays to Monday=01 through Sunday=07, because Calendar numbers Sunday as 1.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            week_code = "01";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            week_code = "02";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            week_code = "03";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            week_code = "04";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            week_code = "05";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            week_code = "06";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            week_code = "07";
        } else {
            week_code = "00";
        }
        // The logged string leaves out the device id.
        Log.d("Log", "*T" + date + month + year + week_code + hour + min + sec);
        return "*T" + MainActivity.DeviceID + date + month + year + week_code+hour+min+sec;
    }

    static String timeFormat(String time){
        // The lenient "H:m" pattern accepts unpadded input, so "9:5" prints as "9:05 AM".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:m");
        SimpleDateFormat format = new SimpleDateFormat("h:mm a");
        try {
            Date dd = simpleDateFormat.parse(time);
            return format.format(dd); // 12 hour time format
        } catch (ParseException e) {
            e.printStackTrace();
            return "Invalid";
        }
    }

    static String timeFormat_hhmmss(String time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:m:s");
        SimpleDateFormat format = new SimpleDateFormat("h:mm:ss a");
        try {
            Date dd = simpleDateFormat.parse(time);
            return format.format(dd); // 12 hour time format
        } catch (ParseException e) {
            e.printStackTrace();
            return "Invalid";
        }
    }

    /**
     * Turns "9:5" or "09:05" into "0905".
     */
    static String timeFormat_Device(String time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:m");
        SimpleDateFormat format = new SimpleDateFormat("HHmm");
        try {
            Date dd = simpleDateFormat.parse(time);
            return format.format(dd); // 24 hour time format without separator
        } catch (ParseException e) {
            e.printStackTrace();
            return "Invalid";
        }
    }

    /**
     * "15/03/2024" becomes "15-Mar-2024". The month name comes from the default locale.
     */
    static String dateFormate(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date dd = format.parse(date);
            return simpleDateFormat.format(dd);
        } catch (ParseException e) {
            e.printStackTrace();
            return "Invalid";
        }
    }

    static String dateFormate_Device(String date) {
        // "15/03/24" becomes "150324".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyy");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        try {
            Date dd = format.parse(date);
            return simpleDateFormat.format(dd);
        } catch (ParseException e) {
            e.printStackTrace();
            return "Invalid";
        }
    }

    static String checkDigit(int number) {
        // Only 0 to 9 get a leading zero. Negative numbers and numbers of 10 or more are returned
        // unchanged.
        return number <= 9 && number >= 0 ? "0" + number : String.valueOf(number);
    }

    static boolean convertToBoolean(String str_data){
        boolean result = false;

        // Only the exact string "1" gives true. A null argument throws NullPointerException.
        if(str_data.equals("1")){
            result = true;
        }else {
            result = false;
        }
        return result;
    }

    static boolean convertToBoolean(char char_data){
        boolean result = false;

        if(char_data == '1'){
            result = true;
        }else {
            result = false;
        }
        return result;
    }

    // Returns the difference between the phone time and the given device time in whole minutes
    static long Check_Device_Time_Difference(String Device_time_Str){
        String Device_time_formate = "dd/MM/yy HH:mm:ss";
        SimpleDateFormat device = new SimpleDateFormat(Device_time_formate);
        String current_time_formate = "dd/MM/yy HH:mm:ss";
        SimpleDateFormat today = new SimpleDateFormat(current_time_formate);
        // The current time is formatted and then parsed again so that both sides lose their
        // milliseconds alike.
        String current_time_Str = today.format(new Date());
        Date d1 = null;
        Date d2 = null;

        try {
            d1 = device.parse(Device_time_Str);
            d2 = today.parse(current_time_Str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A failed parse leaves its Date null, and that side is counted as zero milliseconds. The
        // result is positive when the phone is later than the device.
        long diff = (d2 != null ? d2.getTime() : 0) - (d1 != null ? d1.getTime() : 0);

        // Integer division truncates toward zero, so a 90-second gap gives 1 and a -90-second gap
        // gives -1.
        return diff / (60 * 1000);
    }

    static String HexToBinary(String s){
        // Parses the hex as an unsigned magnitude and drops leading zeros. Non-hex input throws
        // NumberFormatException.
        String binaryString = new BigInteger(s, 16).toString(2);

        int len = binaryString.length();
        // Pads only up to 8 bits, so "0A" becomes "00001010", while "1FF" stays 9 bits long.
        if(len < 8){
            for (int i =0; i<(8 - len); i++){
                binaryString = "0"+binaryString;
            }
        }
        Log.d("Hex To Bin",binaryString);
        return binaryString;
    }
}
