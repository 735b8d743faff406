/*
 * Runs one round of a spell-the-name quiz screen. A background task loads the current champion
 * from QuizDatabase, shows its splash and face through chained animations, and fills two letter
 * grids: one sized to the name and one built from the nameTeste characters. Tapping a letter in
 * the second grid appends it to the first; once the answer is as long as the name it is compared
 * ignoring case, a match is stored as passed in the background, and either outcome opens the
 * status panel. Continue restarts the activity, and a missing current champion shows the
 * congratulations text instead.
 */
package com.taldeno.quizoflegends.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.taldeno.quizoflegends.ChampionNameActivity;
import com.taldeno.quizoflegends.R;
import com.taldeno.quizoflegends.adapter.ChampionNameAdapter;
import com.taldeno.quizoflegends.adapter.ChampionNameTesteAdapter;
import com.taldeno.quizoflegends.dao.QuizDatabase;
import com.taldeno.quizoflegends.entity.Champions;
import com.taldeno.quizoflegends.utils.QuizUtils;

public class ChampionNameFragment extends Fragment {
    /**
     * mName is the answer grid, with one column per character of the name; mNameShuffle holds the
     * letters to pick from.
     */
    private GridView mName;
    private GridView mNameShuffle;
    private ChampionNameAdapter mNameAdapter;
    private ChampionNameTesteAdapter mNameShuffleAdapter;
    private Champions mChampion;
    private Button mClearButton;
    private Button mContinueButton;
    private TextView mCongratulations;
    private RelativeLayout mContent;
    private RelativeLayout mStatus;
    private ImageView mStatusImage;
    private ImageView mChampionFace;
    private ImageView mChampionSplash;
    /**
     * Created on the loading thread in populateScreen and reused by the pass-marking task in
     * setListener.
     */
    private QuizDatabase mDatabase;
    /**
     * Set in onAttach and cleared in onDestroy; async callbacks check it for null to tell whether
     * the screen still exists.
     */
    private Activity mActivity;
    private AdView mAdView;

    public ChampionNameFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_champion_name, container, false);
        mName = rootView.findViewById(R.id.gridview_name);
        mNameShuffle = rootView.findViewById(R.id.gridview_name_teste);
        mChampionFace = rootView.findViewById(R.id.imageView_champion_face);
        mChampionSplash = rootView.findViewById(R.id.imageView_splash_champion);
        mStatusImage = rootView.findViewById(R.id.imageView_status);
        mClearButton = rootView.findViewById(R.id.button_clear);
        mCongratulations = rootView.findViewById(R.id.text_view_congratulations);
        mContinueButton = rootView.findViewById(R.id.button_continue);
        mContent = rootView.findViewById(R.id.relative_layout_content);
        mStatus = rootView.findViewById(R.id.relative_layout_status);
        mAdView = rootView.findViewById(R.id.adView);
        // Ads are requested only when a connection is available; otherwise the ad view is set to
        // GONE so it takes no layout space.
        if (QuizUtils.isConnectionAvailable(mActivity)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else
            mAdView.setVisibility(View.GONE);
        // Starts the asynchronous load; the views above must be assigned first because the load's
        // completion writes to them.
        populateScreen();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before onCreateView runs, which needs it for the connectivity check and the
        // adapters.
        mActivity = activity;
        super.onAttach(activity);
    }

    private void populateScreen() {
        // Database work runs in doInBackground, off the UI thread; every view change waits for
        // onPostExecute on the UI thread.
        AsyncTask<Void, Void, Void> champions = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mDatabase = new QuizDatabase(mActivity);
                // A null result takes the else branch below, showing victory with the
                // congratulations text instead of the puzzle.
                mChampion = mDatabase.getCurrentChampion();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Nothing is shown once the screen has been destroyed and its views dropped.
                if (mActivity == null)
                    return;
                if (mChampion != null) {
                    mChampionSplash.setImageBitmap(QuizUtils.decodeSampledBitmapFromResource(mChampion.getSplash()));
                    mChampionFace.setImageBitmap(QuizUtils.decodeSampledBitmapFromResource(mChampion.getImage()));
                    // The splash fades in over 600 ms; when that ends, the content fades in over
                    // 400 ms and stays visible, and the face is scaled as that fade starts.
                    Animation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setInterpolator(new DecelerateInterpolator());
                    fadeIn.setDuration(600);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation fadeIn = new AlphaAnimation(0, 1);
                            fadeIn.setInterpolator(new DecelerateInterpolator());
                            fadeIn.setDuration(400);
                            fadeIn.setFillAfter(true);
                            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // getScaleX() / 8 * 10 is 1.25 times the current scale, so at
                                    // scale 1 the face grows from 0 to 1.25 in 300 ms,
                                    // overshooting its size, and the next step shrinks it back to
                                    // 1 in 200 ms.
                                    ScaleAnimation anim = new ScaleAnimation(0, mChampionFace.getScaleX() / 8f * 10.0f, 0, mChampionFace.getScaleY() / 8f * 10.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    anim.setDuration(300);
                                    anim.setInterpolator(new AccelerateInterpolator());
                                    anim.setFillAfter(true);
                                    anim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            ScaleAnimation anim = new ScaleAnimation(mChampionFace.getScaleX() / 8f * 10.0f,
                                                    mChampionFace.getScaleX(), mChampionFace.getScaleY() / 8f * 10.0f,
                                                    mChampionFace.getScaleY(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                            anim.setDuration(200);
                                            anim.setInterpolator(new DecelerateInterpolator());
                                            anim.setFillAfter(true);
                                            mChampionFace.startAnimation(anim);

                                            // The status panel's bottom margin is set to the ad
                                            // view's current height so the panel sits above the
                                            // banner.
                                            RelativeLayout.LayoutParams head_params = (RelativeLayout.LayoutParams)
                                                    mStatus.getLayoutParams();
                                            head_params.setMargins(0, 0, 0, mAdView.getHeight());
                                            mStatus.setLayoutParams(head_params);
                                        }
                                    });
                                    mChampionFace.startAnimation(anim);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }
                            });
                            mContent.startAnimation(fadeIn);
                        }
                    });
                    mChampionSplash.startAnimation(fadeIn);
                    // The answer adapter gets the real name and the pick adapter gets the
                    // nameTeste characters; the answer is only ever checked against getName().
                    mNameAdapter = new ChampionNameAdapter(mActivity, mChampion.getName().toCharArray());
                    mNameShuffleAdapter = new ChampionNameTesteAdapter(mActivity, mChampion.getNameTeste().toCharArray());
                    DisplayMetrics metrics = new DisplayMetrics();
                    mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // Letter cells are 24 scaled pixels wide with 1 scaled pixel between them,
                    // converted with scaledDensity and rounded down.
                    int sizePx = (int) Math.floor(24 * metrics.scaledDensity);
                    int spacingPx = (int) Math.floor(1 * metrics.scaledDensity);

                    Rect p = new Rect();
                    int selectorPadding;
                    mName.getSelector().getPadding(p);
                    selectorPadding = p.left + p.right;
                    // One column per letter, and the leftover width (sobra) is split into equal
                    // left and right padding to centre the grid. For example, a four-letter name
                    // at scaledDensity 2 needs 4*48 + 3*2 = 198 px plus selector padding; on a
                    // 1080 px screen with no selector padding, sobra is 882 and each side gets
                    // 441.
                    int numColumns = mChampion.getName().length();
                    int columnWidth = numColumns * sizePx;
                    columnWidth += ((numColumns - 1) * spacingPx) + selectorPadding;
                    int sobra = metrics.widthPixels - columnWidth;
                    mName.setNumColumns(numColumns);
                    mName.setPadding(sobra / 2, 0, sobra / 2, 0);
                    mName.setAdapter(mNameAdapter);
                    mNameShuffle.setAdapter(mNameShuffleAdapter);

                    // Listeners are attached only after the adapters exist, so taps before the
                    // load finishes do nothing instead of reaching null adapters.
                    setListener();
                } else {
                    showStatus(true, true);
                }
                super.onPostExecute(result);
            }
        };
        champions.execute();
    }

    private void setListener() {
        mNameShuffle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Character letter = mNameShuffleAdapter.getLetter(position);
                String championDigited = mNameAdapter.getNameLetters();
                //Verify if the input letter is not null and if the answer still has room for more letters
                if (letter != null && championDigited.length() < mChampion.getName().length()) {
                    // The picked letter is hidden in the pick grid and appended to the answer, and
                    // both adapters are refreshed so the grids redraw.
                    mNameShuffleAdapter.occultLetter(position);
                    mNameShuffleAdapter.notifyDataSetChanged();
                    mNameAdapter.setLetters(letter);
                    mNameAdapter.notifyDataSetChanged();
                    // Read again after appending, because the answer is judged only on the tap
                    // that makes it exactly as long as the name, such as the fourth tap for a
                    // four-letter name.
                    String championFullDigited = mNameAdapter.getNameLetters();
                    if (championFullDigited.length() == mChampion.getName().length()) {
                        // The comparison ignores case, so picked letters need not match the name's
                        // capitalisation.
                        if (championFullDigited.equalsIgnoreCase((mChampion.getName()))) {
                            AsyncTask<Void, Void, Void> updateChampion = new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Runs off the UI thread, and showStatus waits until the write
                                    // has finished.
                                    mDatabase.markAsPassed(mChampion);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    // The pass is stored either way; victory shows only on a screen
                                    // that has not been destroyed.
                                    if (mActivity != null)
                                        showStatus(true, false);
                                }
                            };
                            updateChampion.execute();
                        } else {
                            // A full but wrong answer shows defeat at once, without touching the
                            // database.
                            showStatus(false, false);
                        }
                    }
                }
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both adapters are cleared together so the answer and the pick grid are reset in
                // step.
                mNameAdapter.clearLetters();
                mNameAdapter.notifyDataSetChanged();
                mNameShuffleAdapter.clearLetters();
                mNameShuffleAdapter.notifyDataSetChanged();
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TranslateAnimation anim = new TranslateAnimation(0, 0, 20, 20);
                anim.setFillAfter(true);
                anim.setDuration(600);
                // Starts ChampionNameActivity with NEW_TASK and CLEAR_TOP, then finishes the
                // current activity so it does not stay on the back stack.
                Intent intent = new Intent(mActivity, ChampionNameActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        });

    }

    /**
     * isVictory picks the victory or defeat image; endGame is true only when no current champion
     * was loaded, and it chooses the congratulations text over the Continue button.
     */
    private void showStatus(boolean isVictory, final boolean endGame) {
        if (isVictory)
            mStatusImage.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.victory));
        else
            mStatusImage.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.defeat));
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disabling Clear as the panel comes to the front keeps the answer from being
                // reset underneath it.
                mStatus.bringToFront();
                mClearButton.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the panel fade, the status image fades in over 500 ms and the final
                // element follows 400 ms later; fill-after keeps each one visible once its
                // animation ends.
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(500);
                fadeIn.setFillAfter(true);
                mStatusImage.startAnimation(fadeIn);
                AlphaAnimation fadeInButton = new AlphaAnimation(0, 1);
                fadeInButton.setInterpolator(new DecelerateInterpolator());
                fadeInButton.setDuration(500);
                fadeInButton.setStartOffset(400);
                fadeInButton.setFillAfter(true);
                if (endGame)
                    mCongratulations.startAnimation(fadeInButton);
                else
                    mContinueButton.startAnimation(fadeInButton);
            }
        });
        mStatus.startAnimation(fadeIn);
    }

    @Override
    public void onDestroy() {
        // Image views are detached from their bitmaps and the ad view is destroyed before the
        // references are dropped, so the decoded images and the ad can be freed with the fragment.
        mName = null;
        mNameShuffle = null;
        mChampionFace.setImageBitmap(null);
        mChampionFace = null;
        mClearButton = null;
        mContinueButton = null;
        mCongratulations = null;
        mChampionSplash.setImageBitmap(null);
        mChampionSplash = null;
        mChampion = null;
        mNameAdapter = null;
        mNameShuffleAdapter = null;
        mContent = null;
        mStatus = null;
        mStatusImage = null;
        mDatabase = null;
        // Clearing mActivity here tells any pending onPostExecute callbacks to skip their UI work.
        mActivity = null;
        mAdView.destroy();
        mAdView = null;
        super.onDestroy();
    }
}
