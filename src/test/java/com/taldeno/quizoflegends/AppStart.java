/*
 * Test helpers that drive the app through Robolectric: start builds the activity named by the
 * launch intent, finish runs it until it finishes, next builds the activity it started, and stored
 * reads the table directly. The loading work runs on a background thread, so waitUntil polls,
 * idling the main looper between checks, rather than relying on a single idle.
 */
package com.taldeno.quizoflegends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.taldeno.quizoflegends.dao.QuizDatabase;
import com.taldeno.quizoflegends.entity.ChampionTable.ChampionEntry;
import com.taldeno.quizoflegends.entity.Champions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does: the activity that the manifest marks MAIN/LAUNCHER.
 */
final class AppStart {

    private AppStart() {
    }

    /** Launches the app: its loading screen, created, whose download has begun. */
    static ActivityController<? extends Activity> start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the manifest, so the
        // tests follow whichever activity is the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only create runs, which already starts the download in onCreate; a caller can attach to
        // the views before finish shows the screen.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .create();
    }

    /** Launches the app and waits until its loading screen has finished. */
    static Activity launch() throws Exception {
        return finish(start());
    }

    /** Shows the loading screen and waits until it has finished. */
    static Activity finish(ActivityController<? extends Activity> loading) throws InterruptedException {
        // The loading screen calls finish in onPostExecute, so isFinishing turning true marks the
        // whole load as done.
        Activity activity = loading.start().resume().visible().get();
        waitUntil(activity::isFinishing);
        return activity;
    }

    /** Opens the activity that the given one started last, as Android would. */
    static Activity next(Activity activity) throws Exception {
        // The shadow hands out started intents in order and removes each one it gives, so this
        // opens the latest one not yet taken.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Every stored champion, in the order of storing. */
    static List<Champions> stored() {
        List<Champions> champions = new ArrayList<>();
        // A new helper on the same application context opens the same quiz.db the app wrote;
        // try-with-resources closes the cursor, then the helper.
        try (QuizDatabase database = new QuizDatabase(RuntimeEnvironment.getApplication());
             Cursor cursor = database.getReadableDatabase()
                     .query(ChampionEntry.TABLE_NAME, null, null, null, null, null, ChampionEntry._ID)) {
            while (cursor.moveToNext()) {
                champions.add(new Champions(cursor));
            }
        }
        return champions;
    }

    /** Runs the main thread's tasks, as the background work posts them, until done holds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds plus the idling, before the final assert
        // fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // idle runs what the background thread has posted to the main looper, such as
            // onPostExecute; the sleep gives that thread time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
