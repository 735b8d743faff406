/*
 * Opens the quiz by placing a ChampionNameFragment in the window's content area.
 */
package com.taldeno.quizoflegends;

import android.app.Activity;
import android.os.Bundle;

import com.taldeno.quizoflegends.fragment.ChampionNameFragment;

/**
 * The quiz screen: shows ChampionNameFragment, added once and kept when the activity is re-created.
 */
public class ChampionNameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being re-created, and the fragment manager then
        // restores the earlier fragment; adding another here would put a second quiz on top of it.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ChampionNameFragment()).commit();
    }
}
