/*
 * Builds its view in code as one centred TextView, then hands that view and the activity to
 * ChampionsService from an AsyncTask. onPostExecute runs on the main thread once doInBackground
 * has returned, and replaces this screen with ChampionNameActivity.
 */
package com.taldeno.quizoflegends;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.taldeno.quizoflegends.service.ChampionsService;

/**
 * The launcher's loading screen. It downloads the champions off the main thread while its text
 * shows each champion's title, then opens the quiz.
 */
public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.loading);
        setContentView(textView);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the background thread and blocks until the service call returns, which
                // is what makes onPostExecute wait for the whole load.
                new ChampionsService().getLolChampionsFromService(LoadingActivity.this, textView);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                startActivity(new Intent(LoadingActivity.this, ChampionNameActivity.class));
                // finish takes the loading screen off the back stack, so Back from the quiz does
                // not load again; the tests wait on isFinishing to know the load is over.
                finish();
            }
        }.execute();
    }
}
