/*
 * Backs the pool GridView of scrambled letters. mLetters never changes, and mUsed marks the
 * positions already taken, so taking a letter only sets a flag and clearLetters brings every
 * letter back. getItem and getLetter give null for a taken position, which gives callers a way to
 * ignore a second tap on it.
 */
package com.taldeno.quizoflegends.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldeno.quizoflegends.R;

import java.util.Arrays;

/**
 * The pool: one cell per scrambled letter. A used letter leaves the pool's view until the pool is
 * cleared.
 */
public class ChampionNameTesteAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final char[] mLetters;
    /**
     * One flag per letter, the same length as mLetters; true hides the letter.
     */
    private final boolean[] mUsed;

    public ChampionNameTesteAdapter(Activity activity, char[] letters) {
        mActivity = activity;
        mLetters = letters;
        mUsed = new boolean[letters.length];
    }

    /**
     * The letter at that position, or null once it is used.
     */
    public Character getLetter(int position) {
        return mUsed[position] ? null : mLetters[position];
    }

    /**
     * Only sets the flag: nothing here notifies the grid, so the cell hides at the next getView
     * after the caller refreshes it.
     */
    public void occultLetter(int position) {
        mUsed[position] = true;
    }

    public void clearLetters() {
        Arrays.fill(mUsed, false);
    }

    @Override
    public int getCount() {
        return mLetters.length;
    }

    @Override
    public Character getItem(int position) {
        return getLetter(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) (convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.letter, parent, false));
        // The text is set even for a taken letter; only visibility hides it, so the cell keeps its
        // place and the other letters don't shift.
        cell.setText(String.valueOf(mLetters[position]));
        cell.setVisibility(mUsed[position] ? View.INVISIBLE : View.VISIBLE);
        return cell;
    }
}
