/*
 * Each test starts a fresh ChampionServer and lets the launcher store its three champions, then
 * opens ChampionNameActivity directly and plays it by tapping pool cells. The helpers read the
 * screen through its GridViews and adapters: typed gives the answer's letters, pool the pool
 * adapter, status the resource behind the result image, and shown whether an animation was set on
 * a view. open and waitForStatus wait until background results reach the main thread, then run
 * three seconds of looper time so that animations end.
 */
package com.taldeno.quizoflegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.taldeno.quizoflegends.adapter.ChampionNameAdapter;
import com.taldeno.quizoflegends.adapter.ChampionNameTesteAdapter;
import com.taldeno.quizoflegends.dao.QuizDatabase;
import com.taldeno.quizoflegends.entity.Champions;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ChampionServer;

/**
 * The quiz screen, played as a player does, on the champions that the start stored.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizScreenTest {
    private ChampionServer server;
    private Activity quiz;

    @Before
    public void storeChampions() throws Exception {
        server = new ChampionServer();
        // Run only to store the champions; the quiz it starts is left unopened, and each test
        // builds its own screen.
        AppStart.launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the screen once its champion is read, and plays its animations through. */
    private void open(Activity activity) throws InterruptedException {
        quiz = activity;
        // Either the answer grid gets its adapter or, with no champion left, the status image is
        // set; waiting for either covers the congratulations case, where the adapter stays null.
        AppStart.waitUntil(() -> this.<GridView>view(R.id.gridview_name).getAdapter() != null || judged());
        // idleFor moves the paused looper's clock three seconds ahead, running delayed posts and
        // animation steps due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Waits until the status shows, and plays its animations through. */
    private void waitForStatus() throws InterruptedException {
        AppStart.waitUntil(this::judged);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private boolean judged() {
        // The status image has no drawable until the screen sets a result.
        return this.<ImageView>view(R.id.imageView_status).getDrawable() != null;
    }

    private <T extends View> T view(int id) {
        return quiz.findViewById(id);
    }

    private String typed() {
        return ((ChampionNameAdapter) this.<GridView>view(R.id.gridview_name).getAdapter()).getNameLetters();
    }

    private ChampionNameTesteAdapter pool() {
        return (ChampionNameTesteAdapter) this.<GridView>view(R.id.gridview_name_teste).getAdapter();
    }

    private void tap(int position) {
        // Calls the grid's item click listener with no view and the position as the id, as a tap
        // on that cell would.
        this.<GridView>view(R.id.gridview_name_teste).performItemClick(null, position, position);
    }

    /** Taps the first pool letter still there that is wanted, and gives its position. */
    private int tap(Predicate<Character> wanted) {
        // Scans left to right and skips taken cells, where getLetter is null, so a repeated letter
        // is taken in pool order.
        for (int i = 0; i < pool().getCount(); i++) {
            if (pool().getLetter(i) != null && wanted.test(pool().getLetter(i))) {
                tap(i);
                return i;
            }
        }
        throw new AssertionError("no letter to tap");
    }

    private void spell(String answer) {
        // The pool holds no spaces and its letters are upper case, so Orin Dask is tapped as
        // ORINDASK, eight taps.
        for (char letter : answer.replace(" ", "").toUpperCase().toCharArray()) {
            tap(l -> l == letter);
        }
    }

    private int status() {
        // getCreatedFromResId gives the resource the drawable was made from, to compare with
        // R.drawable.victory or defeat.
        return shadowOf(this.<ImageView>view(R.id.imageView_status).getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        // Counts a view as shown when an animation was set on it; its visibility is not checked.
        return view(id).getAnimation() != null;
    }

    @Test
    public void showsTheCurrentChampion() throws Exception {
        open(Robolectric.setupActivity(ChampionNameActivity.class));
        // The first stored champion, Orin Dask, takes nine cells: eight letters and the space.
        assertEquals(9, this.<GridView>view(R.id.gridview_name).getCount());
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < pool().getCount(); i++) {
            letters.append(pool().getLetter(i));
        }
        // The pool shows the stored scrambled name exactly, letter for letter and in order.
        assertEquals(AppStart.stored().get(0).getNameTeste(), letters.toString());
        assertNotNull(this.<ImageView>view(R.id.imageView_champion_face).getDrawable());
        assertNotNull(this.<ImageView>view(R.id.imageView_splash_champion).getDrawable());
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) quiz.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the ad view must be GONE, checked on a second screen set up after
        // the change.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(Robolectric.setupActivity(ChampionNameActivity.class));
        assertEquals(View.GONE, view(R.id.adView).getVisibility());
    }

    @Test
    public void aTappedLetterFillsTheAnswerOnceAndClearBringsItBack() throws Exception {
        open(Robolectric.setupActivity(ChampionNameActivity.class));
        int used = tap(l -> l == 'O');
        assertNull(pool().getLetter(used));
        assertEquals("O", typed());
        // A tap on a taken cell adds nothing, so the answer stays O.
        tap(used);
        assertEquals("O", typed());

        view(R.id.button_clear).performClick();
        // Orin Dask starts with a letter, so clear leaves no space filled and the answer is empty.
        assertEquals("", typed());
        assertNotNull(pool().getLetter(used));
    }

    @Test
    public void aWrongAnswerShowsDefeatAndAFullAnswerTakesNoMoreLetters() throws Exception {
        open(Robolectric.setupActivity(ChampionNameActivity.class));
        // The first tap avoids O, the first letter, so the answer cannot be Orin Dask; with the
        // space filled in, eight taps fill all nine cells and the answer is judged.
        tap(l -> l != 'O');
        for (int i = 1; i < 8; i++) {
            tap(l -> true);
        }
        waitForStatus();
        String answer = typed();
        assertEquals(9, answer.length());
        assertEquals(R.drawable.defeat, status());
        assertTrue(shown(R.id.button_continue));
        // A wrong answer leaves the champion not passed in the store.
        assertFalse(AppStart.stored().get(0).isPassed());

        // With all nine cells full, one more tap neither grows the answer nor takes the pool
        // letter.
        int more = tap(l -> true);
        assertEquals(answer, typed());
        assertNotNull(pool().getLetter(more));
    }

    @Test
    public void aRightAnswerMarksThePassAndContinueOpensTheNextChampion() throws Exception {
        open(Robolectric.setupActivity(ChampionNameActivity.class));
        spell("Orin Dask");
        waitForStatus();
        assertEquals("ORIN DASK", typed());
        // The pass is already stored before continue is pressed.
        assertTrue(AppStart.stored().get(0).isPassed());
        assertEquals(R.drawable.victory, status());
        assertTrue(shown(R.id.button_continue));
        // Congratulations stay hidden while two champions remain.
        assertFalse(shown(R.id.text_view_congratulations));

        view(R.id.button_continue).performClick();
        // Continue starts a new ChampionNameActivity, built here from its intent; the next current
        // champion's name takes seven cells.
        open(AppStart.next(quiz));
        assertEquals(7, this.<GridView>view(R.id.gridview_name).getCount());
    }

    @Test
    public void withNoChampionLeftTheCongratulationsShow() throws Exception {
        // With all three marked, getCurrentChampion has nothing to return.
        try (QuizDatabase database = new QuizDatabase(RuntimeEnvironment.getApplication())) {
            for (Champions champion : AppStart.stored()) {
                database.markAsPassed(champion);
            }
        }
        open(Robolectric.setupActivity(ChampionNameActivity.class));
        assertEquals(R.drawable.victory, status());
        assertTrue(shown(R.id.text_view_congratulations));
        assertFalse(shown(R.id.button_continue));
        assertNull(this.<GridView>view(R.id.gridview_name).getAdapter());
    }

    @Test
    public void leavingWhileTheChampionLoadsOrThePassIsWrittenKeepsThePass() throws Exception {
        // A paused executor holds AsyncTask background work until runAll, so the test decides when
        // the load and the pass write run relative to the screen's destruction.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<ChampionNameActivity> left = Robolectric.buildActivity(ChampionNameActivity.class).setup();
        // The load runs, the screen is destroyed before its result is delivered, and idle then
        // delivers it to the destroyed screen; the test fails if that throws.
        background.runAll();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<ChampionNameActivity> screen = Robolectric.buildActivity(ChampionNameActivity.class).setup();
        background.runAll();
        open(screen.get());
        spell("Orin Dask");
        // runAll performs the pass write queued by the right answer; the screen is destroyed
        // before the write's result reaches the main thread, and the stored flag must still read
        // passed.
        background.runAll();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.stored().get(0).isPassed());
    }
}
