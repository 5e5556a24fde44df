package com.tencent.ysdk.example;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric as Android would: the stand-in server starts, the app
 * starts (its content provider YSDKInitProvider is created), then GameActivity runs the command
 * of -Dysdk.example (default "login:QQ"), and the launcher lets the app run for a few seconds
 * (-Dysdk.example.seconds) so the SDK's answers arrive.
 *
 *   mvn -q test -Dtest=ExampleLauncher -Dysdk.example=login:QQ
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        // Defaults to "login:QQ" and 5 seconds. A seconds value that is not a whole number throws
        // NumberFormatException before anything starts.
        String command = System.getProperty("ysdk.example", "login:QQ");
        int seconds = Integer.parseInt(System.getProperty("ysdk.example.seconds", "5"));
        // the device's id, which a device has and Robolectric's doesn't
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a3c7e1f9b2d4c60");
        GameActivity.print("stand-in server at " + StubServer.start());
        // Created before the Activity, as Android does, so the provider has kept the application
        // and handed it to the SDK's init before GameActivity calls YSDKApi.init().
        Robolectric.setupContentProvider(YSDKInitProvider.class);
        Intent intent = new Intent().putExtra("command", command);
        Robolectric.buildActivity(GameActivity.class, intent).setup();
        // The loop runs seconds * 10 steps of 100 ms, so 5 seconds gives 50 steps. In PAUSED
        // looper mode, main-thread tasks run only when idled. Each step runs what is due in the
        // next 100 ms of simulated time, then sleeps 100 ms of real time so that work on other
        // threads can post its answers.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        GameActivity.print("done");
    }
}
