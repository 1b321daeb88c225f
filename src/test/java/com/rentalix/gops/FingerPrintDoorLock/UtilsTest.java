/*
 * Checks the conversions in utils that the lock's replies and commands depend on. These are hex
 * door masks to bits, two-digit padding, 0/1 flags, date and time display, the phone-minus-lock
 * time difference in minutes, and the clock-set command. Expected times are built from the current
 * time, so the checks hold on any day.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The conversions the replies and commands rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void doorBitsAndDigits() {
        // Each hex value becomes 8 bits padded on the left: "a" is 1010, so "00001010".
        assertEquals("00001010", utils.HexToBinary("a"));
        assertEquals("11111111", utils.HexToBinary("ff"));
        assertEquals("00", utils.checkDigit(0));
        assertEquals("09", utils.checkDigit(9));
        assertEquals("10", utils.checkDigit(10));
        assertTrue(utils.convertToBoolean("1") && utils.convertToBoolean('1'));
        // Only '1', as a string or a char, counts as true; anything else, "x" included, is false.
        assertFalse(utils.convertToBoolean("0") || utils.convertToBoolean('0') || utils.convertToBoolean("x"));
    }

    @Test
    public void datesAndTimesShownAndInvalidInput() {
        assertEquals("05-Mar-2026", utils.dateFormate("05/03/2026"));
        assertEquals("2:07:09 PM", utils.timeFormat_hhmmss("14:07:09"));
        assertEquals("12:00:00 AM", utils.timeFormat_hhmmss("00:00:00"));
        // Input not in dd/MM/yyyy or HH:mm:ss form gives "Invalid" instead of throwing.
        assertEquals("Invalid", utils.dateFormate("2026-03-05"));
        assertEquals("Invalid", utils.timeFormat_hhmmss("noon"));
    }

    @Test
    public void deviceTimeDifferenceInWholeMinutes() {
        SimpleDateFormat device = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK);
        long now = System.currentTimeMillis();
        // The difference is phone time minus lock time in whole minutes: a lock 300,000 ms behind
        // gives 5, and one 3,600,000 ms ahead gives -60.
        assertEquals(0, utils.Check_Device_Time_Difference(device.format(new Date(now))));
        assertEquals(5, utils.Check_Device_Time_Difference(device.format(new Date(now - 300_000))));
        assertEquals(-60, utils.Check_Device_Time_Difference(device.format(new Date(now + 3_600_000))));
    }

    @Test
    public void timeSyncCommandCarriesDateWeekdayAndTime() {
        Date now = new Date();
        String command = utils.getTimeToSynce();
        // Layout: "*T00", then ddMMyy at 4 to 9, "0" and the weekday 1 to 7 at 10 and 11, and
        // HHmmss from 12.
        assertTrue(command.matches("\\*T00\\d{6}0[1-7]\\d{6}"));
        assertEquals(new SimpleDateFormat("ddMMyy", Locale.UK).format(now), command.substring(4, 10));
        assertEquals("0" + new SimpleDateFormat("u", Locale.UK).format(now), command.substring(10, 12));
        assertEquals(new SimpleDateFormat("HH", Locale.UK).format(now), command.substring(12, 14));
    }
}
