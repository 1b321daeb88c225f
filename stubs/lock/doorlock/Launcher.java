// The start: Robolectric is the host that runs the app here. Like the phone, it pairs the lock
// stand-in, lets the app's sound play, starts the launcher activity as Android would, runs the main
// looper for a few seconds, and prints the screen in front: its activity, subtitle and texts.
package doorlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.gops.FingerPrintDoorLock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Gives each activity three seconds of looper time (30 rounds of a 100 ms poll and a 100 ms idle),
 * and afterwards launches only the next activity that this front activity started. Android, by
 * contrast, keeps its main looper running and starts an activity whenever one is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        new DoorLock("123456", "4321");
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.on),
                new ShadowMediaPlayer.MediaInfo(200, 0));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        while (intent != null) {
            front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            for (int i = 0; i < 30; i++) {
                ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
                looper.poll(100);
                looper.idleFor(Duration.ofMillis(100));
            }
            intent = shadowOf(front).getNextStartedActivity();
        }

        System.out.println("In front: " + front.getClass().getSimpleName());
        if (front instanceof AppCompatActivity && ((AppCompatActivity) front).getSupportActionBar() != null) {
            System.out.println("Subtitle: " + ((AppCompatActivity) front).getSupportActionBar().getSubtitle());
        }
        print(front.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
