/*
 * Checks the main screen's live status from the lock. This covers the poll sent every two seconds,
 * the clock and its colour, and the door icons. It also covers remote unlock with its progress
 * dialog, sound and timeout, and setting the lock's clock from a long press. The lock answers each
 * "*?" poll with its own time and one character per door. Tests change the lock's fields and wait
 * for the screen to follow, checking timings by letting fixed durations pass with later.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import static com.rentalix.gops.FingerPrintDoorLock.LockApp.clickDialog;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.dialogMessage;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.later;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** Jobs 5 to 7: live status, remote unlock, setting the lock's time. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    private final LockApp app = new LockApp();

    /**
     * door is a 1-based door number, as lock.doors[1] is checked through doorIcon(main, 2); index
     * 1 of getCompoundDrawables is the top drawable, and 0 is returned when none is set.
     */
    static int doorIcon(MainActivity main, int door) {
        Drawable icon = ((Button) main.findViewById(Analytics.buttons[door])).getCompoundDrawables()[1];
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    /**
     * Counts status polls, which carry nothing after the password's '%'.
     */
    private long polls() {
        return app.lock.received.stream().filter(line -> line.equals("*?00" + LockApp.PASSWORD + "%")).count();
    }

    @Test
    public void statusPollsEveryTwoSecondsAndShowsClockAndDoors() {
        MainActivity main = app.login(LockApp.PASSWORD);
        // Unlocks door 2; doors 3 and 4 are 'x' on the lock, so they must show as disabled, with
        // button 4 not enabled.
        app.lock.doors[1] = '0';
        waitFor(() -> polls() == 1 && Analytics.txtCurrent_Time.length() > 0);
        // After the first poll, 2000 ms more must bring exactly one more poll.
        later(Duration.ofMillis(2000));
        waitFor(() -> polls() == 2 && doorIcon(main, 2) == R.mipmap.door_off);
        assertEquals(R.mipmap.door_on, doorIcon(main, 1));
        assertEquals(R.mipmap.door_disable, doorIcon(main, 3));
        assertFalse(main.findViewById(R.id.btnDoor4).isEnabled());
        assertTrue(MainActivity.Doors_Status[0] && !MainActivity.Doors_Status[3]);
        // Black means the lock's clock agrees with the phone's; only hours and minutes are
        // compared, to stay clear of the seconds turning over.
        assertEquals(Color.BLACK, Analytics.txtCurrent_Time.getCurrentTextColor());
        String time = new SimpleDateFormat("h:mm", Locale.US).format(new Date());
        assertTrue(Analytics.txtCurrent_Time.getText().toString().startsWith(time));
    }

    @Test
    public void aLockClockThatDiffersShowsRedAndIsSetAgain() {
        // 3,600,000 ms puts the lock an hour ahead, so its clock shows red; only a "*T" command
        // changes the offset, so reaching under 2000 ms proves the app set it again.
        app.lock.clockOffset = 3_600_000;
        app.login(LockApp.PASSWORD);
        waitFor(() -> Analytics.txtCurrent_Time.getCurrentTextColor() == Color.RED);
        waitFor(() -> Math.abs(app.lock.clockOffset) < 2000);
    }

    @Test
    public void doorButtonUnlocksAndTheReplyChangesItsIcon() {
        MainActivity main = app.login(LockApp.PASSWORD);
        waitFor(() -> doorIcon(main, 1) == R.mipmap.door_on);
        ShadowMediaPlayer[] sound = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = shadow);
        // The tap sends "*u00" + password + "%1"; the lock marks door 1 unlocked, records it in
        // history and answers "*u00/1OK".
        main.findViewById(R.id.btnDoor1).performClick();
        assertTrue(Analytics.progressDialog.isShowing());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound[0].getState());
        waitFor(() -> doorIcon(main, 1) == R.mipmap.door_off);
        assertEquals('0', app.lock.doors[0]);
        assertTrue(app.lock.received.contains("*u00" + LockApp.PASSWORD + "%1"));
        assertFalse(Analytics.progressDialog.isShowing());
        // 200 ms after the reply the unlock sound must have been released.
        later(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.END, sound[0].getState());
    }

    @Test
    public void unlockWithoutReplyTimesOutAfterSixSeconds() {
        MainActivity main = app.login(LockApp.PASSWORD);
        waitFor(() -> main.findViewById(R.id.btnDoor2).isEnabled());
        // A silent lock takes the command but sends nothing back, so the dialog is still up at
        // 5900 ms and gone, with the message, by 6100 ms.
        app.lock.silent = true;
        main.findViewById(R.id.btnDoor2).performClick();
        later(Duration.ofMillis(5900));
        assertTrue(Analytics.progressDialog.isShowing());
        later(Duration.ofMillis(200));
        assertFalse(Analytics.progressDialog.isShowing());
        assertEquals("Response not Received", dialogMessage());
    }

    @Test
    public void longPressOnTheTimeSetsTheLocksClock() {
        MainActivity main = app.login(LockApp.PASSWORD);
        waitFor(() -> Analytics.txtCurrent_Time.length() > 0);
        Analytics.txtCurrent_Time.performLongClick();
        later(Duration.ofMillis(300));
        TextView shown = (TextView) ((ViewGroup) shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0);
        assertTrue(shown.getText().toString().startsWith("Current Time: "));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The sync command is "*T00", ddMMyy, "0" plus the weekday 1 to 7, then HHmmss: 18
        // characters in all, which the regex checks, while the first 12 are compared with today.
        app.sent("*T00");
        String sent = app.lock.received.stream().filter(line -> line.startsWith("*T00")).findFirst().get();
        Date now = new Date();
        String weekday = "0" + new SimpleDateFormat("u", Locale.UK).format(now);
        assertEquals("*T00" + new SimpleDateFormat("ddMMyy", Locale.UK).format(now) + weekday, sent.substring(0, 12));
        assertTrue(sent.matches("\\*T00\\d{14}"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once the dialog is closed its time text is no longer rewritten, so a cleared text is
        // still empty 300 ms later.
        shown.setText("");
        later(Duration.ofMillis(300));
        assertEquals("", shown.getText().toString());
    }
}
