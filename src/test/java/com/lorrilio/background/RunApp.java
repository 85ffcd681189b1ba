package com.lorrilio.background;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.Socket;

import preferences.Preferences;

/**
 * README's run command (`mvn -B test -Dtest=RunApp`; surefire's default run leaves this class
 * out by its name): starts the stub server, opens MainActivity as a user would, and saves the
 * screen to target/run-app.png and the log to target/run-app.log. The licence stand-in refuses,
 * so the run starts from the state stored after a licence check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        // Autoflush keeps the log complete even if the run fails partway.
        ShadowLog.stream = new PrintStream(new FileOutputStream("target/run-app.log"), true);
        // The JDK runs the single source file directly. Its output goes to a file so an unread
        // pipe cannot fill and stall the server.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/StubServer.java", "8765", "stubs/server/files", "target/feedback.log")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        try {
            // Waits up to about ten seconds (100 tries, 100 ms apart) for the port to accept, then
            // rethrows the last failure.
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("127.0.0.1", 8765)) {
                    break;
                } catch (java.io.IOException e) {
                    if (i == 100) throw e;
                    Thread.sleep(100);
                }
            }
            // Both flags must be stored before the activity starts, or it enters the first-run
            // licence check.
            Preferences.get(RuntimeEnvironment.getApplication()).setFirstRun(false);
            Preferences.get(RuntimeEnvironment.getApplication()).setLicensed(true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // About four seconds of real and looper time, so network loads and delayed posts land
            // before the screenshot.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/run-app.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.destroy();
        }
    }
}
