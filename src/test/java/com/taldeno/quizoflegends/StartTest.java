/*
 * Each test starts its own ChampionServer, runs the launcher one or more times through AppStart
 * and checks the store with AppStart.stored. Launches within one test share the same application
 * and database, so a later launch sees what an earlier one stored; this is how reloads, version
 * changes and failed image downloads are tried. The hosts the app calls come from system
 * properties, which ChampionServer sets and some tests swap for an unreachable address.
 */
package com.taldeno.quizoflegends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldeno.quizoflegends.dao.QuizDatabase;
import com.taldeno.quizoflegends.entity.Champions;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ChampionServer;

/**
 * The start: the launcher's loading screen downloads the champions, stores them and opens the quiz.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ChampionServer server;

    @Before
    public void startServer() throws Exception {
        server = new ChampionServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loadStoresEachChampionAndOpensTheQuiz() throws Exception {
        Activity loading = AppStart.launch();

        List<Champions> stored = AppStart.stored();
        // The server has three champions and they are stored in its order, so the first is Orin
        // Dask.
        assertEquals(3, stored.size());
        assertEquals("Orin Dask", stored.get(0).getName());
        for (Champions champion : stored) {
            // Each letter of the name, spaces dropped and upper-cased, must be found in the
            // 20-letter pool and is removed once found, so a letter the name has twice must appear
            // twice; the letters left over are extra.
            StringBuilder pool = new StringBuilder(champion.getNameTeste());
            assertEquals(20, pool.length());
            for (char letter : champion.getName().replace(" ", "").toUpperCase().toCharArray()) {
                assertTrue(champion.getName() + " in " + pool, pool.indexOf(String.valueOf(letter)) >= 0);
                pool.deleteCharAt(pool.indexOf(String.valueOf(letter)));
            }
            assertTrue(champion.getImage().length > 0 && champion.getSplash().length > 0);
            // The stored version is the first entry of the server's versions list.
            assertEquals("5.2.1", champion.getVersionAPI());
            assertFalse(champion.isPassed());
        }
        TextView text = (TextView) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
        // The text is left as Loading with one champion title on its second line.
        assertEquals("Loading\nKeeper of the thorns", text.getText().toString());
        assertEquals(ChampionNameActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reloadRewritesImagesAndVersionOnlyWhenTheVersionChanged() throws Exception {
        AppStart.launch();
        Champions first = AppStart.stored().get(0);
        // A pass made between loads must survive the later loads.
        new QuizDatabase(RuntimeEnvironment.getApplication()).markAsPassed(first);

        // Same version: the reload must keep each row's scramble and passed flag.
        AppStart.launch();
        List<Champions> same = AppStart.stored();
        assertEquals(3, same.size());
        assertEquals(first.getNameTeste(), same.get(0).getNameTeste());
        assertTrue(same.get(0).isPassed());

        // The server now serves faces only under 5.3.1, with a colour seeded by the version, so
        // rewritten image bytes differ from the first ones.
        server.setVersion("5.3.1");
        AppStart.launch();
        Champions updated = AppStart.stored().get(0);
        assertEquals("5.3.1", updated.getVersionAPI());
        assertFalse(Arrays.equals(first.getImage(), updated.getImage()));
        assertEquals(first.getNameTeste(), updated.getNameTeste());
        assertTrue(updated.isPassed());
    }

    @Test
    public void imagesThatFailToDownloadAreFetchedAgainAtTheNextLoad() throws Exception {
        // The host ChampionServer set, put back after each failed load.
        String images = System.getProperty("quiz.image.host");
        String unreachable;
        // Binding port 0 and then closing the socket gives a port that was free and now has no
        // listener, so image requests to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            unreachable = "127.0.0.1:" + closed.getLocalPort();
        }
        System.setProperty("quiz.image.host", unreachable);
        // The first load runs with images unreachable; the second, at the same version, must fetch
        // the images it lacks.
        AppStart.launch();
        System.setProperty("quiz.image.host", images);
        AppStart.launch();
        Champions loaded = AppStart.stored().get(0);
        assertNotNull(loaded.getImage());

        server.setVersion("5.3.1");
        System.setProperty("quiz.image.host", unreachable);
        // A new version with images unreachable must leave the stored image as it was.
        AppStart.launch();
        assertArrayEquals(loaded.getImage(), AppStart.stored().get(0).getImage());
        System.setProperty("quiz.image.host", images);
        // With images reachable again, the next load stores 5.3.1 and its new image.
        AppStart.launch();
        Champions updated = AppStart.stored().get(0);
        assertEquals("5.3.1", updated.getVersionAPI());
        assertFalse(Arrays.equals(loaded.getImage(), updated.getImage()));
    }

    @Test
    public void portugueseAsksForRegionBr() throws Exception {
        Locale before = Locale.getDefault();
        // A pt-BR default locale must make the app ask for the br champion list, whose titles
        // differ from the na ones.
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            AppStart.launch();
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("A tempestade paciente", AppStart.stored().get(0).getTitle());
    }

    @Test
    public void withTheServerGoneTheStoreStaysAndTheQuizOpens() throws Exception {
        AppStart.launch();
        List<Champions> before = AppStart.stored();
        // With the server stopped, every request of the next launch fails.
        server.stop();

        Activity loading = AppStart.launch();
        List<Champions> after = AppStart.stored();
        assertEquals(before.size(), after.size());
        // Rows are neither dropped nor scrambled again, and the quiz still opens.
        assertEquals(before.get(2).getNameTeste(), after.get(2).getNameTeste());
        assertNotNull(shadowOf(loading).getNextStartedActivity());
    }
}
