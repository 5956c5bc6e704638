/*
 * Runs the app's start-up inside one JUnit test under Robolectric and leaves a PNG of the screen
 * it lands on. main runs the test class with JUnitCore and exits with its outcome; start brings up
 * CompanyServer, calls launch and writePicture, then stops the server. launch and settle play the
 * system's part, and the two static lists are the state they share: started is the back stack,
 * newest last, and external collects implicit intents. settle must run again after anything the
 * app does that may start or finish an activity, and closeAll empties started.
 */
package ca.brinera.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.startup.InitializationProvider;

import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ca.brinera.mobile.feature.shared.StartupActivity;
import stub.CompanyServer;

/**
 * Starts the app under Robolectric, which stands in for the device. The launcher does only the host's part: it
 * creates the providers Android creates at process start, sends the launch intent to StartupActivity, starts the
 * activities the app asks for, and writes a picture of the top window to target/start.png. The company server
 * stand-in (stubs/) runs beside it on 127.0.0.1 (port from -Dport, default 8080).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** The activities started so far, oldest first. */
    public static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Intents for other apps (a browser, a mail app), which the host would hand on; oldest first. */
    public static final List<Intent> external = new ArrayList<>();

    public static void main(String[] args) {
        // What the device reports: Retrofit then answers on the main thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        Result result = JUnitCore.runClasses(Launcher.class);
        // runClasses prints nothing by itself, so each failure's full stack trace is written here;
        // the exit code alone would hide the cause.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The data path is relative to the working directory, so the launcher must run from the
        // directory that holds stubs/.
        CompanyServer server = new CompanyServer(CompanyServer.loadData(Path.of("stubs/company-data.json")));
        // The port printed is the one start returns; -Dport only sets the request, defaulting to
        // 8080.
        int port = server.start(Integer.getInteger("port", 8080));
        System.out.println("Company server stand-in: set the app up with [http://127.0.0.1:" + port + "]");
        try {
            Activity top = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            System.out.println("Showing " + top.getClass().getSimpleName());
            writePicture(top, "target/start.png");
            System.out.println("Picture of the window: target/start.png");
        } finally {
            // Runs even when launch or the picture throws, so a failed run leaves no server
            // listening.
            server.stop();
        }
    }

    /** Process start, then the launch intent to StartupActivity; returns the top activity once the app settles. */
    public static Activity launch(Intent intent) {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Created here, before any activity, so whatever these providers set up at process start
        // exists when StartupActivity is created.
        Robolectric.setupContentProvider(InitializationProvider.class, packageName + ".androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, packageName + ".com.squareup.picasso");
        // Clearing makes a second launch in the same process start from an empty stack; earlier
        // activities are dropped from the list, not destroyed.
        started.clear();
        external.clear();
        // setClass replaces any component the intent had, so every launch goes to StartupActivity;
        // the action and category stay as given.
        intent.setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
        // setup() takes the activity through create, start and resume before settle runs the
        // looper.
        started.add(Robolectric.buildActivity(StartupActivity.class, intent).setup());
        return settle();
    }

    /**
     * Runs the main looper and does what Android does with the activities: starts each one the app asks for, brings
     * the single-task StartupActivity back to the front with its new intent, and resumes the one below a finished
     * one. Returns the top activity once the app settles.
     */
    @SuppressWarnings("unchecked")
    public static Activity settle() {
        // At most 100 rounds, each handling one started intent or one finished activity; an app
        // that keeps starting activities just gets whatever is on top after the last round, with
        // no error.
        for (int i = 0; i < 100; i++) {
            // Idling first runs the posted work that may call startActivity or finish.
            shadowOf(Looper.getMainLooper()).idle();
            ActivityController<Activity> top =
                    started.isEmpty() ? null : (ActivityController<Activity>) started.get(started.size() - 1);
            // getNextStartedActivity takes the intent off the queue, so each one is handled in
            // exactly one round.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component is implicit, meant for another app, so it is only
            // recorded and the stack stays as it is.
            if (next != null && next.getComponent() == null) {
                external.add(next);
            } else if (next != null && top != null
                    && next.getComponent().getClassName().equals(StartupActivity.class.getName())) {
                // Example with [Startup, Login, Home] and a new StartupActivity intent: Home then
                // Login are closed, Startup is paused if resumed, receives the intent through
                // newIntent and is brought back to resumed.
                while (started.size() > 1) {
                    close((ActivityController<Activity>) started.remove(started.size() - 1));
                }
                ActivityController<Activity> startup = (ActivityController<Activity>) started.get(0);
                if (state(startup).isAtLeast(Lifecycle.State.RESUMED)) {
                    startup.pause();
                }
                startup.newIntent(next);
                toFront(startup);
            } else if (next != null) {
                try {
                    // The class is loaded by the name in the intent; a name not on the classpath
                    // ends the run with IllegalStateException.
                    Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
                    // The old top pauses before the new one is set up and stops after it, the
                    // order Android uses; a finishing top is not stopped here but closed by a
                    // later round.
                    if (top != null && state(top).isAtLeast(Lifecycle.State.RESUMED)) {
                        top.pause();
                    }
                    started.add(Robolectric.buildActivity(type, next).setup());
                    if (top != null && !top.get().isFinishing()) {
                        top.stop();
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (top != null && top.get().isFinishing() && started.size() > 1) {
                close((ActivityController<Activity>) started.remove(started.size() - 1));
                toFront((ActivityController<Activity>) started.get(started.size() - 1));
            } else {
                // Nothing started and nothing finishing: the app has settled.
                break;
            }
        }
        // Null only when started is empty, as after closeAll.
        return started.isEmpty() ? null : started.get(started.size() - 1).get();
    }

    private static Lifecycle.State state(ActivityController<Activity> controller) {
        // Every activity here must be a LifecycleOwner, as AndroidX activities are; any other ends
        // in ClassCastException.
        return ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
    }

    private static void toFront(ActivityController<Activity> controller) {
        // A stopped activity sits in CREATED, so only that one is restarted before resuming; a
        // paused one, in STARTED, resumes straight away.
        if (state(controller) == Lifecycle.State.CREATED) {
            controller.restart();
        }
        controller.resume();
    }

    /** Ends every activity started, newest first, as when the process goes away. */
    @SuppressWarnings("unchecked")
    public static void closeAll() {
        while (!started.isEmpty()) {
            close((ActivityController<Activity>) started.remove(started.size() - 1));
        }
    }

    private static void close(ActivityController<Activity> controller) {
        // A controller already destroyed is skipped, so closing one twice does nothing.
        if (state(controller) == Lifecycle.State.DESTROYED) {
            return;
        }
        // Pause and stop run only when the current state needs them, so each step is a legal
        // lifecycle move from wherever the activity is.
        if (state(controller).isAtLeast(Lifecycle.State.RESUMED)) {
            controller.pause();
        }
        if (state(controller).isAtLeast(Lifecycle.State.STARTED)) {
            controller.stop();
        }
        controller.destroy();
    }

    public static void writePicture(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // For the configured 411 by 760 dp at xhdpi (2 pixels per dp) a full-screen window gives
        // 822 by 1520 pixels; a view not yet laid out has zero size, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class is what makes this draw real pixels.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect; the target directory must already
            // exist or FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
