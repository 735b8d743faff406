/*
 * Runs the app from start to quiz under Robolectric for a person to watch: the launcher loads from
 * ChampionServer while every loading text is printed, then the quiz opens, its two grids are
 * printed and the screen is drawn to a file. Native graphics mode is what lets Bitmap and Canvas
 * produce real pixels. The output path is relative to the working directory, and the folder target
 * has to exist there for the file to be written.
 */
package com.taldeno.quizoflegends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.ChampionServer;

/**
 * The README's start command, not a test: launches the app as Android does, against the
 * replacement server, prints the loading texts and the quiz screen's cells, and writes a picture
 * of the quiz screen to target/quiz-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ChampionServer server = new ChampionServer();
        try {
            ActivityController<? extends Activity> controller = AppStart.start();
            // The loading screen's content view is the one TextView it set, so it is child 0 of
            // android.R.id.content.
            TextView text = (TextView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("Loading screen: " + text.getText());
            // Attached after create and before finish, so the texts set while loading are caught;
            // only afterTextChanged prints, with line breaks flattened so that each text fits on
            // one line.
            text.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    System.out.println("Loading screen: " + s.toString().replace('\n', ' '));
                }
            });
            Activity loading = AppStart.finish(controller);

            Activity quiz = AppStart.next(loading);
            GridView answer = quiz.findViewById(R.id.gridview_name);
            // The answer grid gets its adapter only once the champion has been read in the
            // background.
            AppStart.waitUntil(() -> answer.getAdapter() != null);
            // Three seconds of looper time let the screen's animations end before the cells are
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("Quiz screen answer: " + cells(answer));
            System.out.println("Quiz screen pool:   " + cells(quiz.findViewById(R.id.gridview_name_teste)));

            View screen = quiz.getWindow().getDecorView();
            // Robolectric plays view animations without drawing: draw at the time they reached.
            Object attachInfo = ReflectionHelpers.getField(screen, "mAttachInfo");
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            // The bitmap takes the window's laid-out size; ARGB_8888 keeps full colour for the
            // PNG.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/quiz-screen.png")) {
                // PNG is lossless, so the quality of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Quiz screen picture: target/quiz-screen.png");
        } finally {
            server.stop();
        }
    }

    /** Each cell as shown: its letter, _ when empty, a blank when hidden. */
    private static String cells(GridView grid) {
        StringBuilder cells = new StringBuilder();
        // Only children the grid has laid out are read, so cells off screen are left out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = (TextView) grid.getChildAt(i);
            // A space cell or a taken pool letter prints as a blank, an empty cell as _; an empty
            // Orin Dask answer prints "_ _ _ _   _ _ _ _ ".
            cells.append(cell.getVisibility() != View.VISIBLE ? " " : cell.length() == 0 ? "_" : cell.getText()).append(' ');
        }
        return cells.toString();
    }
}
