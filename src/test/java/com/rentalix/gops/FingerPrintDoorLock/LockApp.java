package com.rentalix.gops.FingerPrintDoorLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import doorlock.DoorLock;

/** Runs the app as the phone does, with the lock stand-in paired, and walks it as a user would. */
class LockApp {
    static final String PASSWORD = "123456";
    static final String OTP = "4321";

    final DoorLock lock = new DoorLock(PASSWORD, OTP);
    ActivityController<MainActivity> controller;
    MainActivity main;

    LockApp() {
        // The app keeps its state in static fields, which outlive one test; Robolectric does not
        // pause the screens a test leaves open.
        if (MainActivity.mChatService != null) {
            MainActivity.mChatService.stop();
        }
        MainActivity.mChatService = null;
        MainActivity.StopLog();
        MainActivity.DevicePassword = "";
        MainActivity.Doors_Status = new boolean[4];
        PrefManager.isLogin = false;
        Users.list.clear();
        Schedule_History.list_Schedule_History.clear();
        Schedule_History.LastCommand = null;
        changePassword.isPasswordChanged = changePassword.isRunning = false;
        Forget_password.isPasswordChanged = Forget_password.isRunning = false;
        Setting_page.isRunning = false;
        User_Add.mAlertDialog = null;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + R.raw.on),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Starts MainActivity; with saved, the lock's address is already saved. */
    MainActivity start(boolean saved) {
        if (saved) {
            new PrefManager(RuntimeEnvironment.getApplication()).Set_Bluetooth_MAC(DoorLock.ADDRESS);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** Starts with the lock saved and waits for the link, which brings up Login. */
    Login connect() {
        start(true);
        waitFor(() -> MainActivity.mChatService.getState() == 3);
        return next(Login.class);
    }

    /** Connects and logs in with the given password. */
    MainActivity login(String password) {
        Login login = connect();
        type(login, R.id.inputPass, password);
        login.findViewById(R.id.btnActivate).performClick();
        deliver(login);
        return main;
    }

    /** Hands a finished screen's result back to MainActivity. */
    void deliver(Activity finished) {
        shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Starts the screen the app asked for last, which must be of the given class. */
    static <T extends Activity> T next(Class<T> type) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    static void type(Activity screen, int id, String text) {
        ((TextInputLayout) screen.findViewById(id)).getEditText().setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String subtitle(AppCompatActivity screen) {
        CharSequence subtitle = screen.getSupportActionBar().getSubtitle();
        return subtitle == null ? null : subtitle.toString();
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Clicks a button of the dialog shown last. */
    static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** Waits until the lock has received a line that starts with prefix, then lets its reply in. */
    void sent(String prefix) {
        waitFor(() -> lock.received.stream().anyMatch(line -> line.startsWith(prefix)));
        idle();
    }

    static void idle() {
        looper().idle();
    }

    static void later(Duration time) {
        looper().idleFor(time);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds of real time. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            looper().idle();
            if (condition.getAsBoolean()) {
                return;
            }
            looper().poll(20);
        }
        fail("condition not met within 10 s");
    }

    private static ShadowPausedLooper looper() {
        return Shadow.extract(Looper.getMainLooper());
    }
}
