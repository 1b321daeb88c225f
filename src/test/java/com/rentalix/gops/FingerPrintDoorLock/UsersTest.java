/*
 * Works the Users tab and the add/edit screen against the lock's user list. The cases are the
 * empty state, three-scan fingerprint enrolment, updating, deleting, aborting, the 45-user limit
 * and name input filtering. Each test reaches the tab through usersTab, changes users on the lock,
 * and switches pages away and back so the tab asks the lock again. Commands are checked in the
 * lock's form: kind letter, ID 00, password, '%', then arguments in which '#' ends the name and
 * '/' comes before the doors.
 */
package com.rentalix.gops.FingerPrintDoorLock;

import static com.rentalix.gops.FingerPrintDoorLock.LockApp.clickDialog;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.next;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.text;
import static com.rentalix.gops.FingerPrintDoorLock.LockApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import doorlock.DoorLock;

/** Jobs 8 to 11: the users list, adding, editing and deleting a user. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /**
     * A user's validity start and end in ddMMyyHHmm, the form the lock holds and that the add and
     * update commands carry.
     */
    private static final String START = "0000000000", END = "3112992359";
    private final LockApp app = new LockApp();
    private MainActivity main;

    /** Logs in, waits for the doors, then shows the Users tab with the lock's users. */
    private void usersTab() {
        main = app.login(LockApp.PASSWORD);
        // Waiting for door 1's status means a status reply has arrived before the pager moves to
        // page 1, the Users tab.
        waitFor(() -> MainActivity.Doors_Status[0]);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> Users.ll_Main.getVisibility() == View.VISIBLE);
    }

    private String cell(int position) {
        View cell = Users.adapter.getView(position, null, Users.listview_schedule);
        // Joins the row's two texts with a space: "Ann" and "ID: 01" give "Ann ID: 01".
        return ((TextView) cell.findViewById(android.R.id.text1)).getText() + " " + ((TextView) cell.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void usersTabShowsTheEmptyStateThenTheLocksUsers() {
        usersTab();
        // With no users the lock answers "*L00$NULL#", which shows the empty state and hides the
        // list.
        assertEquals(View.VISIBLE, Users.ll_schedule_status.getVisibility());
        assertEquals(View.GONE, Users.listview_schedule.getVisibility());

        // Added on the lock only; the page switch that follows makes the tab request the list
        // again.
        app.lock.users.add(new DoorLock.User(1, "Ann", START, END, "1000"));
        app.lock.users.add(new DoorLock.User(2, "Bob", START, END, "0110"));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> Users.listview_schedule.getCount() == 2);
        assertEquals(View.VISIBLE, Users.listview_schedule.getVisibility());
        assertEquals("Ann ID: 01", cell(0));
        assertEquals("Bob ID: 02", cell(1));
    }

    @Test
    public void addingAUserEnrolsTheFingerprintStepByStep() {
        usersTab();
        assertTrue(main.findViewById(R.id.fab).isShown());
        main.findViewById(R.id.fab).performClick();
        User_Add add = next(User_Add.class);
        assertEquals("Start Enroll", text(add, R.id.btn_AddUser));
        // The door checkboxes follow the lock's fitted doors: doors 1 and 2 are fitted, and 3 and
        // 4 are 'x'.
        assertTrue(User_Add.chkDoor2.isEnabled());
        assertFalse(User_Add.chkDoor3.isEnabled());

        add.findViewById(R.id.btn_AddUser).performClick();
        // An empty name is refused on the screen without sending.
        assertEquals("Must Enter User Name", User_Add.edtUSerName.getError().toString());

        User_Add.edtUSerName.setText("Sam");
        User_Add.chkDoor1.setChecked(true);
        add.findViewById(R.id.btn_AddUser).performClick();
        // Door 1 alone gives doors "1000"; the lock takes the name before '#', the next 20
        // characters as start and end, and the doors after the following '/'.
        app.sent("*A00" + LockApp.PASSWORD + "%Sam#" + START + END + "/1000");
        waitFor(() -> User_Add.mAlertDialog != null && User_Add.mAlertDialog.isShowing());
        // Each finger is one scan: the lock replies "*SUCCESS_n" and the screen shows n/3. On the
        // third scan the lock adds the user and answers "*A0001OK", which sets User_ID to "01".
        for (int scan = 1; scan <= 3; scan++) {
            app.lock.putFinger();
            final String done = scan + "/3";
            waitFor(() -> done.equals(User_Add.txtNumberFinger.getText().toString()));
        }
        waitFor(() -> !User_Add.mAlertDialog.isShowing());
        assertEquals("Successfully Done!", User_Add.Finger_Command.getText().toString());
        assertEquals("User Enroll Successfully! Now you can add schedules", text(add, R.id.txtError));
        assertEquals("01", User_Add.User_ID);
        assertEquals("Sam", app.lock.users.get(0).name);
    }

    @Test
    public void tappingAUserOpensItForUpdate() {
        // Id 7 with doors "0100" allows only door 2, which the edit screen's checkboxes must
        // reflect.
        app.lock.users.add(new DoorLock.User(7, "Ann", START, END, "0100"));
        usersTab();
        Users.listview_schedule.performItemClick(null, 0, 0);
        User_Add edit = next(User_Add.class);
        assertEquals("Update", text(edit, R.id.btn_AddUser));
        assertEquals("Ann", ((EditText) edit.findViewById(R.id.edtUSerName)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.chkDoor2)).isChecked());
        assertFalse(((CheckBox) edit.findViewById(R.id.chkDoor1)).isChecked());
        // Opening a user sends kind 'l' with the two-digit id, and the lock sends nothing back for
        // it.
        app.sent("*l00" + LockApp.PASSWORD + "%07");

        User_Add.edtUSerName.setText("Anna");
        User_Add.chkDoor1.setChecked(true);
        edit.findViewById(R.id.btn_AddUser).performClick();
        assertTrue(edit.isFinishing());
        // The update carries an extra "/0" before the doors, which the lock strips before parsing.
        // The list reply sends doors "1100" as hex "c", and the tab must turn that back into doors
        // 1 and 2.
        app.sent("*U00" + LockApp.PASSWORD + "%07Anna#" + START + END + "/0/1100");
        waitFor(() -> Users.list.size() == 1 && Users.list.get(0).UserName.equals("Anna"));
        assertTrue(Users.list.get(0).Door1 && Users.list.get(0).Door2);
    }

    @Test
    public void deletingAUserAfterConfirmingEmptiesTheList() {
        app.lock.users.add(new DoorLock.User(3, "Ann", START, END, "1000"));
        usersTab();
        Users.listview_schedule.performItemClick(null, 0, 0);
        User_Add edit = next(User_Add.class);
        // Delete asks for confirmation; the positive button sends "*d00" + password + "%03", and
        // the lock's empty list reply brings back the empty state.
        edit.findViewById(R.id.btnDeleteUser).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        app.sent("*d00" + LockApp.PASSWORD + "%03");
        waitFor(() -> Users.ll_schedule_status.getVisibility() == View.VISIBLE);
        assertTrue(app.lock.users.isEmpty());
        assertTrue(Users.list.isEmpty());
    }

    @Test
    public void abortStopsTheEnrolment() {
        usersTab();
        main.findViewById(R.id.fab).performClick();
        User_Add add = next(User_Add.class);
        User_Add.edtUSerName.setText("Sam");
        add.findViewById(R.id.btn_AddUser).performClick();
        waitFor(() -> User_Add.mAlertDialog != null && User_Add.mAlertDialog.isShowing());
        // Positive here aborts enrolment by sending "+~", which clears the user being enrolled, so
        // the later finger yields no scan and no user is added.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(User_Add.mAlertDialog.isShowing());
        app.sent("+~");
        app.lock.putFinger();
        assertTrue(app.lock.users.isEmpty());
    }

    @Test
    public void addingStopsAtFortyFiveUsersAndTheNameDropsSeparators() {
        // 45 users fill the limit, so the add button must show a message and start no screen.
        for (int id = 1; id <= 45; id++) {
            app.lock.users.add(new DoorLock.User(id, "U" + id, START, END, "1000"));
        }
        usersTab();
        main.findViewById(R.id.fab).performClick();
        assertEquals("You can not add more than 45 Users", LockApp.dialogMessage());
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());

        // Removing the last user leaves 44, one below the limit, once the tab reloads.
        app.lock.users.remove(44);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> Users.list.size() == 44);
        main.findViewById(R.id.fab).performClick();
        next(User_Add.class);
        User_Add.edtUSerName.setText("Sam");
        // '#', '%' and '/' separate fields in the lock's commands, so the name field drops them as
        // typed: "Sam" plus "#", "%" and "y" becomes "Samy", and "o#/k" adds only "ok".
        User_Add.edtUSerName.append("#");
        User_Add.edtUSerName.append("%");
        User_Add.edtUSerName.append("y");
        assertEquals("Samy", User_Add.edtUSerName.getText().toString());
        User_Add.edtUSerName.append("o#/k");
        assertEquals("Samyok", User_Add.edtUSerName.getText().toString());
        // 26 letters are cut to 20.
        User_Add.edtUSerName.setText("abcdefghijklmnopqrstuvwxyz");
        assertEquals(20, User_Add.edtUSerName.length());
    }
}
