/*
 * Covers each screen with no working link, and each screen whose request the lock leaves
 * unanswered. The first test refuses the connection, then opens Users, history, settings, password
 * change, OTP check and user add in turn, checking each not-connected notice and that the lock
 * received nothing. The second test logs in, silences the lock and advances the main looper 12
 * seconds per screen, so each screen's timeout fires and shows its message.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import static com.rentalix.gops.FingerPrintDoorLock.LockApp.clickDialog;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.dialogMessage;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.idle;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.later;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.next;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.text;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.type;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Each screen when the lock is not connected, and when it does not answer. */
@RunWith(RobolectricTestRunner.class)
public class FailurePathsTest {
    private final LockApp app = new LockApp();

    @Test
    public void notConnectedScreensShowTheStatusAndSendNothing() throws Exception {
        app.lock.refuse();
        MainActivity main = app.start(true);
        waitFor(() -> "Fail to Connect!".equals(Analytics.txt_Analytics_Status.getText().toString()));

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling lets the page switch finish before the static Users views are read.
        idle();
        assertEquals(View.VISIBLE, Users.txtStatus.getVisibility());
        assertEquals(View.GONE, Users.ll_Main.getVisibility());

        shadowOf(main).clickMenuItem(R.id.action_History);
        next(Schedule_History.class);
        assertEquals(View.VISIBLE, Schedule_History.txtHistory_Connected_Status.getVisibility());
        // With no link, the history screen never shows its wait dialog.
        assertFalse(Schedule_History.progressDialog.isShowing());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        next(Setting_page.class);
        assertEquals(View.VISIBLE, Setting_page.txtSetting_Connected_Status.getVisibility());

        shadowOf(main).clickMenuItem(R.id.action_ChangePassword);
        changePassword change = next(changePassword.class);
        type(change, R.id.edtNewPassword, "654321");
        change.findViewById(R.id.btn_Update).performClick();
        assertEquals("You are not connected with device", text(change, R.id.txt_Update_Status));
        // Cancel stays enabled because nothing was sent that needs an answer.
        assertTrue(change.findViewById(R.id.cancel).isEnabled());

        // Forget_password and User_Add are built directly instead of being opened from a menu.
        Forget_password forgot = Robolectric.buildActivity(Forget_password.class).setup().get();
        type(forgot, R.id.edtOTP, LockApp.OTP);
        forgot.findViewById(R.id.btn_Update).performClick();
        assertEquals("You are not connected with device", text(forgot, R.id.txt_Update_Status));

        User_Add add = Robolectric.buildActivity(User_Add.class).setup().get();
        User_Add.edtUSerName.setText("Sam");
        add.findViewById(R.id.btn_AddUser).performClick();
        assertEquals("You are not connected with Device", dialogMessage());
        // Across all these screens, the lock must have received no line.
        assertTrue(app.lock.received.isEmpty());
    }

    @Test
    public void screensTimeOutWhenTheLockDoesNotAnswer() {
        MainActivity main = app.login(LockApp.PASSWORD);
        // With silent set, the lock still records each line but sends no reply, so every screen's
        // 12-second timeout fires.
        app.lock.silent = true;

        shadowOf(main).clickMenuItem(R.id.action_History);
        next(Schedule_History.class);
        // Advancing exactly 12 s of looper time fires the history timeout.
        later(Duration.ofSeconds(12));
        assertFalse(Schedule_History.progressDialog.isShowing());
        assertEquals("Response not Received", dialogMessage());
        // Confirming the timeout alert makes history send "*H" again, so the lock then holds two
        // "*H" lines and the wait dialog is showing again.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.sent("*H");
        waitFor(() -> app.lock.received.stream().filter(line -> line.startsWith("*H")).count() == 2);
        assertTrue(Schedule_History.progressDialog.isShowing());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        next(Setting_page.class);
        later(Duration.ofSeconds(12));
        assertEquals("Response not Received", dialogMessage());

        shadowOf(main).clickMenuItem(R.id.action_ChangePassword);
        changePassword change = next(changePassword.class);
        type(change, R.id.edtNewPassword, "654321");
        change.findViewById(R.id.btn_Update).performClick();
        // Cancel is disabled while the change waits for a reply, and the timeout enables it again.
        assertFalse(change.findViewById(R.id.cancel).isEnabled());
        later(Duration.ofSeconds(12));
        assertEquals("Timeout! Response not received from device", text(change, R.id.txt_Update_Status));
        assertTrue(change.findViewById(R.id.cancel).isEnabled());

        Forget_password forgot = Robolectric.buildActivity(Forget_password.class).setup().get();
        type(forgot, R.id.edtOTP, LockApp.OTP);
        forgot.findViewById(R.id.btn_Update).performClick();
        later(Duration.ofSeconds(12));
        assertEquals("Timeout! Response not received from device", text(forgot, R.id.txt_Update_Status));
        // After the timeout the button still reads "Verify OTP", so the screen stays at the OTP
        // step.
        assertEquals("Verify OTP", text(forgot, R.id.btn_Update));
    }
}
