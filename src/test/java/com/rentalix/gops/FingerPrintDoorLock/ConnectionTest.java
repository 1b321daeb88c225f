/*
 * Runs the app through LockApp under Robolectric with the DoorLock paired. It covers startup,
 * picking the lock, the link dropping and coming back, login, logout and exit. Each test builds a
 * fresh LockApp, which resets the app's static state, then starts MainActivity with or without a
 * saved lock address. Checks use waitFor, which keeps pumping the main looper, because the link
 * connects and reads on its own thread and posts its results back.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import static com.rentalix.gops.FingerPrintDoorLock.LockApp.clickDialog;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.dialogMessage;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.next;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.subtitle;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.text;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.type;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import doorlock.DoorLock;

/** Jobs 1 to 4, 17 and 18: start, pick the lock, the link, log in, log out, exit. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private final LockApp app = new LockApp();

    /**
     * Reads which drawable resource the status menu item's icon was created from, so a test can
     * tell the green connected icon from the red one.
     */
    private int statusIcon(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.action_status).getIcon()).getCreatedFromResId();
    }

    @Test
    public void startShowsTabsAndAdSlotAndOpensDeviceListWhenNoLockIsSaved() {
        // With no address saved, MainActivity must ask for the device list; next fails unless that
        // was the last screen requested.
        MainActivity main = app.start(false);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Analytics", tabs.getTabAt(0).getText());
        assertEquals("Users", tabs.getTabAt(1).getText());
        assertTrue(((FrameLayout) main.findViewById(R.id.adContainerView)).getChildAt(0) instanceof AdView);
        next(DeviceListActivity.class);
    }

    @Test
    public void pickingTheLockSavesItAndConnects() {
        MainActivity main = app.start(false);
        DeviceListActivity list = next(DeviceListActivity.class);
        ListView devices = list.findViewById(R.id.paired_devices);
        assertEquals(DoorLock.NAME + "\n" + DoorLock.ADDRESS, devices.getItemAtPosition(0));
        // Row 0 was just shown to be the lock, so tapping it must save the lock's address and
        // return RESULT_OK.
        devices.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(DoorLock.ADDRESS, new PrefManager(list).get_Bluetooth_MAC());
        // Robolectric does not pass results back on its own; deliver hands RESULT_OK to
        // MainActivity, after which the link comes up and the subtitle shows the lock's name.
        app.deliver(list);
        waitFor(() -> DoorLock.NAME.equals(subtitle(main)));
    }

    @Test
    public void withNoPairedDeviceTheListSaysSoAndSavesNothing() {
        // An empty bonded set leaves only the placeholder row in the list.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.emptySet());
        app.start(false);
        DeviceListActivity list = next(DeviceListActivity.class);
        ListView devices = list.findViewById(R.id.paired_devices);
        assertEquals("No devices have been paired", devices.getItemAtPosition(0));
        // The placeholder has no address, so the tap must leave the screen open and nothing saved.
        devices.performItemClick(null, 0, 0);
        assertTrue(!list.isFinishing());
        assertNull(new PrefManager(list).get_Bluetooth_MAC());
    }

    @Test
    public void linkShowsConnectedThenNotConnectedAndRefreshConnectsAgain() throws Exception {
        // With the address saved, the link starts without the device list, and state 3 brings the
        // lock's name and the green icon.
        MainActivity main = app.start(true);
        waitFor(() -> MainActivity.mChatService.getState() == 3);
        assertEquals(DoorLock.NAME, subtitle(main));
        assertEquals(R.mipmap.green, statusIcon(main));

        // drop ends the link from the lock's side. The reader thread sees the stream end and
        // reports state 0, after which both the subtitle and the Analytics status read "Not
        // Connected".
        app.lock.drop();
        waitFor(() -> "Not Connected".equals(subtitle(main)));
        assertEquals("Not Connected", Analytics.txt_Analytics_Status.getText().toString());
        assertEquals(R.mipmap.red, statusIcon(main));

        // Refresh connects again, so the state returns to 3 and the subtitle to the lock's name.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitFor(() -> MainActivity.mChatService.getState() == 3 && DoorLock.NAME.equals(subtitle(main)));
    }

    /** Bluetooth that is slow to turn on: on only once it has been asked a thousand times. */
    @Implements(BluetoothAdapter.class)
    public static class SlowBluetooth extends ShadowBluetoothAdapter {
        /**
         * Counts isEnabled calls; the adapter is switched on by the thousandth call.
         */
        private int asked;

        @Implementation
        protected boolean enable() {
            // Reports the request as accepted without turning the adapter on, so only the call
            // count or an explicit setState can turn it on.
            return true;
        }

        @Implementation
        protected boolean isEnabled() {
            // Pre-increment makes the thousandth call the only one that enables; asked keeps
            // rising past 1000 afterwards.
            if (++asked == 1000) {
                super.enable();
            }
            return super.isEnabled();
        }
    }

    @Test
    @Config(shadows = SlowBluetooth.class)
    public void startDoesNotWaitForBluetoothAndConnectsOnceItIsOn() {
        app.start(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // start returned before the thousandth isEnabled call, so startup did not sit polling
        // until Bluetooth came on.
        assertFalse(adapter.isEnabled());
        // Setting STATE_ON turns the adapter on; 100 ms of looper time lets any delayed check run
        // before the wait for the link.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        LockApp.later(Duration.ofMillis(100));
        waitFor(() -> MainActivity.mChatService.getState() == 3);
    }

    @Test
    public void refusedConnectionShowsFailToConnect() throws Exception {
        // The connection is refused, so the link thread reports "Fail", the state returns to 0 and
        // Analytics shows "Fail to Connect!".
        app.lock.refuse();
        MainActivity main = app.start(true);
        waitFor(() -> "Fail to Connect!".equals(Analytics.txt_Analytics_Status.getText().toString()));
        assertEquals("Not Connected", subtitle(main));
        assertEquals(0, MainActivity.mChatService.getState());
    }

    @Test
    public void loginSendsThePasswordAndAWrongOneBringsLoginBack() {
        // connect waits for state 3 and returns the Login screen that the link brought up.
        Login login = app.connect();
        login.findViewById(R.id.btnActivate).performClick();
        assertEquals("Must Enter Password", text(login, R.id.txtError));
        assertTrue(!login.isFinishing());

        type(login, R.id.inputPass, "999999");
        login.findViewById(R.id.btnActivate).performClick();
        app.deliver(login);
        // sent waits until the lock holds a line starting with "*?00999999%", then idles so the
        // lock's reply reaches the app; the wrong password brings Login back with the error.
        app.sent("*?00999999%");
        Login again = next(Login.class);
        assertEquals("Password may be wrong! Please try another!", text(again, R.id.txtError));
    }

    @Test
    public void backOnLoginAsksToExitAndYesClosesTheApp() {
        Login login = app.connect();
        // Back on Login asks to exit; once the result is delivered, "Yes" finishes MainActivity as
        // well.
        login.onBackPressed();
        assertEquals("Are you sure you want to Exit?", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.deliver(login);
        assertTrue(app.main.isFinishing());
    }

    @Test
    public void logoutClearsTheDataAndReturnsToLogin() {
        // The Analytics log appears only after a successful login, so it must be visible before
        // logout can show that it is hidden again.
        MainActivity main = app.login(LockApp.PASSWORD);
        waitFor(() -> Analytics.ll_Log.getVisibility() == View.VISIBLE);
        shadowOf(main).clickMenuItem(R.id.action_Logout);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Logout hides the log and clears the static login flag before Login is shown again.
        assertEquals(View.GONE, Analytics.ll_Log.getVisibility());
        assertTrue(!PrefManager.isLogin);
        next(Login.class);
    }

    @Test
    public void backOnFirstTabAsksToExitAndOnSecondGoesToFirst() {
        MainActivity main = app.start(true);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // On the second tab, Back only moves to the first tab and shows no dialog; on the first
        // tab, Back shows the exit dialog, which contains an ad.
        pager.setCurrentItem(1);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertNull(ShadowDialog.getLatestDialog());

        main.onBackPressed();
        assertEquals("Are you sure you want to Exit?", dialogMessage());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.adView_exit_dialog) instanceof AdView);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
