/*
 * Drives the history, settings, change-password, forgotten-password and About screens through
 * Robolectric against the lock held by LockApp. Each screen is opened from the main menu or the
 * login screen. Each test then checks both what the screen shows and what the lock received or
 * changed. The lock replies on its own threads, so most checks poll with waitFor instead of
 * asserting straight after a click. JUnit builds a new test instance, and so a new LockApp, for
 * each test.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import static com.rentalix.gops.FingerPrintDoorLock.LockApp.clickDialog;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.dialogMessage;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.next;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.text;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.type;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 to 16: history, settings, change password, forgotten password, about. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final LockApp app = new LockApp();

    /**
     * Adds entries newest first in the lock's "name/dd/MM/yy/HH/mm/ss" form, so after history(3)
     * the head is "User 2/05/03/26/14/07/02"; the seconds come from i % 10, so they are always one
     * digit after a leading 0.
     */
    private void history(int entries) {
        for (int i = 0; i < entries; i++) {
            app.lock.history.addFirst("User " + i + "/05/03/26/14/07/0" + (i % 10));
        }
    }

    @Test
    public void historyShowsTheLatestEntriesAndViewMoreAfterExactlyTwenty() {
        MainActivity main = app.login(LockApp.PASSWORD);
        history(3);
        shadowOf(main).clickMenuItem(R.id.action_History);
        Schedule_History screen = next(Schedule_History.class);
        // The history request is kind 'H' for lock ID 00, then the password, '%' and a count:
        // "020" asks for at most 20 entries, and the lock answers with up to that many entries
        // joined by '$'.
        app.sent("*H00" + LockApp.PASSWORD + "%020");
        waitFor(() -> Schedule_History.list_Schedule_History.size() == 3);
        View row = Schedule_History.adapter_Scan.getView(0, null, Schedule_History.listview_schedule_history);
        // Row 0 is the newest entry, User 2; its two-digit year 26 is shown as 2026, and the date
        // and time parts are rejoined as "05/03/2026 14:07:02".
        assertEquals("User 2", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("05/03/2026 14:07:02", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertTrue(text(screen, R.id.txtHistoryTime).startsWith("Last view at: "));
        // Only 3 entries came back for a request of 20, so there is nothing more to load and the
        // link stays hidden.
        assertEquals(View.GONE, Schedule_History.txtViewMoreHistory.getVisibility());

        // Brings the total to exactly 20, filling the requested count, which is the case that
        // reveals View more.
        history(17);
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        waitFor(() -> Schedule_History.list_Schedule_History.size() == 20);
        assertEquals(View.VISIBLE, Schedule_History.txtViewMoreHistory.getVisibility());
        // A 21st entry, reachable only through View more, which asks for up to 1000 entries
        // ("%1000").
        history(1);
        Schedule_History.txtViewMoreHistory.performClick();
        app.sent("*H00" + LockApp.PASSWORD + "%1000");
        waitFor(() -> Schedule_History.list_Schedule_History.size() == 21);
        // 21 entries are fewer than the 1000 requested, so the link hides again.
        assertEquals(View.GONE, Schedule_History.txtViewMoreHistory.getVisibility());

        // After View more, a refresh keeps asking for 1000 entries, so two "%1000" requests are
        // expected in all; the empty reply brings up the empty-state layout.
        app.lock.history.clear();
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        waitFor(() -> Schedule_History.ll_lv_Schedule_history_status.getVisibility() == View.VISIBLE);
        assertEquals(2, app.lock.received.stream().filter(line -> line.endsWith("%1000")).count());
    }

    @Test
    public void historyOpenedBeforeTheLinkIsUpRefreshesOnceItIs() throws Exception {
        MainActivity main = app.login(LockApp.PASSWORD);
        // Ends the link and waits until the chat service's state is no longer 3, so the history
        // screen opens while offline and shows its connection notice.
        app.lock.drop();
        waitFor(() -> MainActivity.mChatService.getState() != 3);
        shadowOf(main).clickMenuItem(R.id.action_History);
        Schedule_History screen = next(Schedule_History.class);
        assertEquals(View.VISIBLE, Schedule_History.txtHistory_Connected_Status.getVisibility());
        // Refreshing from the main activity reconnects; only after the state is back at 3 does a
        // history refresh reach the lock with "%020" and fill the list.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitFor(() -> MainActivity.mChatService.getState() == 3);
        history(2);
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        app.sent("*H00" + LockApp.PASSWORD + "%020");
        waitFor(() -> Schedule_History.list_Schedule_History.size() == 2);
    }

    @Test
    public void settingsShowTheLockAndFactoryResetAndRebootFinish() {
        MainActivity main = app.login(LockApp.PASSWORD);
        app.lock.history.add("Ann/01/01/26/10/00/00");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Setting_page settings = next(Setting_page.class);
        waitFor(() -> Setting_page.ll_Main_Setting.getVisibility() == View.VISIBLE);
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.ll_Main_Setting);
        // The device id summary is the lock's ID "00", and the firmware summary matches the lock's
        // firmware value.
        assertEquals("00", prefs.findPreference("device_id").getSummary());
        assertEquals(app.lock.firmware, prefs.findPreference("firmware").getSummary());

        // Calls the preference's listener directly; confirming sends kind 'F', on which the lock
        // replies START then OK and empties its users and history, so the entry added above must
        // be gone.
        prefs.findPreference("factory_reset").getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference("factory_reset"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Factory Reset Successfully Done!".equals(dialogMessage()));
        assertTrue(app.lock.history.isEmpty());

        // Reboot needs no confirmation here; the lock answers with an OK line and a "*Z" line,
        // after which the progress dialog must be closed.
        prefs.findPreference("reboot").getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference("reboot"));
        waitFor(() -> "Device Successfully Rebooted\n\n".equals(dialogMessage()));
        assertTrue(!Setting_page.progressDialog.isShowing());
    }

    @Test
    public void changePasswordNeedsSixCharactersAndThenGoesToLogin() {
        MainActivity main = app.login(LockApp.PASSWORD);
        shadowOf(main).clickMenuItem(R.id.action_ChangePassword);
        changePassword screen = next(changePassword.class);
        // A 5-character new password is rejected on the screen itself, before anything is sent.
        type(screen, R.id.edtOldPassword, "000000");
        type(screen, R.id.edtNewPassword, "12345");
        screen.findViewById(R.id.btn_Update).performClick();
        assertEquals("Password must be a 6 digits", text(screen, R.id.txt_Update_Status));

        type(screen, R.id.edtNewPassword, "654321");
        screen.findViewById(R.id.btn_Update).performClick();
        // A wrong old password fails the lock's password-prefix check, which answers "*p00/ERR".
        waitFor(() -> "Old password is wrong".equals(text(screen, R.id.txt_Update_Status)));

        type(screen, R.id.edtOldPassword, LockApp.PASSWORD);
        screen.findViewById(R.id.btn_Update).performClick();
        // With the right old password the lock stores the new one; the next tap on the same button
        // leaves for Login and finishes this screen.
        waitFor(() -> "Password Successfully Changed! Please Login again!".equals(text(screen, R.id.txt_Update_Status)));
        assertEquals("654321", app.lock.password);
        screen.findViewById(R.id.btn_Update).performClick();
        next(Login.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgottenPasswordVerifiesTheCodeThenSavesANewOne() {
        // Starts from the login screen without logging in, since the forgotten-password link lives
        // there.
        Login login = app.connect();
        login.findViewById(R.id.txtForgetPassword).performClick();
        Forget_password screen = next(Forget_password.class);
        // An empty code is caught locally; "0000" goes to the lock as kind 'O', which answers
        // "/ERR" because it differs from the lock's OTP.
        screen.findViewById(R.id.btn_Update).performClick();
        assertEquals("Must Enter OTP", text(screen, R.id.txt_Update_Status));
        type(screen, R.id.edtOTP, "0000");
        screen.findViewById(R.id.btn_Update).performClick();
        waitFor(() -> "OTP couldn't verify! Try another!".equals(text(screen, R.id.txt_Update_Status)));

        // The correct OTP makes the lock answer "/OK", and the screen then turns the button into
        // Save and reveals the new-password fields.
        type(screen, R.id.edtOTP, LockApp.OTP);
        screen.findViewById(R.id.btn_Update).performClick();
        waitFor(() -> "Save".equals(text(screen, R.id.btn_Update)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_reset).getVisibility());

        // Length and confirmation checks run on the screen; only the matching pair is sent as kind
        // 'p', which the lock accepts once per verified OTP.
        type(screen, R.id.edtNewPassword, "11111");
        screen.findViewById(R.id.btn_Update).performClick();
        assertEquals("Password must be a 6 digits", text(screen, R.id.txt_Update_Status));
        type(screen, R.id.edtNewPassword, "111111");
        type(screen, R.id.edtReNewPassword, "222222");
        screen.findViewById(R.id.btn_Update).performClick();
        assertEquals("New and Confirm Password Mismatch", text(screen, R.id.txt_Update_Status));
        type(screen, R.id.edtReNewPassword, "111111");
        screen.findViewById(R.id.btn_Update).performClick();
        waitFor(() -> "Password Successfully Changed! Please Login again!".equals(text(screen, R.id.txt_Update_Status)));
        assertEquals("111111", app.lock.password);
        screen.findViewById(R.id.btn_Update).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheStoreListing() {
        MainActivity main = app.start(true);
        shadowOf(main).clickMenuItem(R.id.action_View_More);
        About about = next(About.class);
        assertEquals("Version 1.8", text(about, R.id.txtVersion));

        // With checkActivities on, starting an activity that nothing can handle fails, so the
        // first tap finds no store app and shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.btnCheck_Update).performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        // Registering a handler for this package's market details intent lets the second tap start
        // it, and the started intent's data must be that exact URI.
        Uri listing = Uri.parse("market://details?id=" + about.getPackageName());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, listing), store);
        about.findViewById(R.id.btnCheck_Update).performClick();
        assertEquals(listing, shadowOf(about).getNextStartedActivity().getData());
    }
}
