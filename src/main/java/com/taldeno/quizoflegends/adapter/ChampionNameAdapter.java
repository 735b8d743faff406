/*
 * Backs the answer GridView. mName fixes the number of cells and which of them are spaces, while
 * mLetters holds what is shown, cell by cell from the left. Every change to mLetters goes through
 * fillSpaces, so the filled part never stops right before a space of the name, and getNameLetters
 * gives the answer with the name's spaces in place, as in ORIN DASK.
 */
package com.taldeno.quizoflegends.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldeno.quizoflegends.R;

/**
 * The answer grid: one cell per character of the champion's name, empty until a letter is typed.
 * The pool holds no spaces, so a space of the name is a fixed blank cell that the player never
 * types; it stands in the typed letters as soon as the cells before it are filled.
 */
public class ChampionNameAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final char[] mName;
    /**
     * Index for index with mName; its length is the position of the next empty cell.
     */
    private final StringBuilder mLetters = new StringBuilder();

    public ChampionNameAdapter(Activity activity, char[] name) {
        mActivity = activity;
        mName = name;
        fillSpaces();
    }

    /**
     * Fills the next empty cell.
     */
    public void setLetters(Character letter) {
        mLetters.append(letter);
        fillSpaces();
    }

    /**
     * Appends one space for each space of the name that directly follows the filled part, stopping
     * at the first letter cell or at the end. Example: for ORIN DASK, after ORIN the length is 4
     * and mName[4] is a space, so a space is appended and the next letter lands at index 5.
     */
    private void fillSpaces() {
        while (mLetters.length() < mName.length && mName[mLetters.length()] == ' ')
            mLetters.append(' ');
    }

    public String getNameLetters() {
        return mLetters.toString();
    }

    public void clearLetters() {
        // Emptying the builder clears every cell; fillSpaces then puts back any leading spaces, as
        // the constructor does.
        mLetters.setLength(0);
        fillSpaces();
    }

    @Override
    public int getCount() {
        return mName.length;
    }

    @Override
    public Character getItem(int position) {
        // Cells past the filled part give null, which getView shows as empty text.
        return position < mLetters.length() ? mLetters.charAt(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the cell that GridView recycles when it passes one, otherwise inflates
        // R.layout.letter, whose root is cast to TextView.
        TextView cell = (TextView) (convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.letter, parent, false));
        Character letter = getItem(position);
        cell.setText(letter == null ? "" : letter.toString());
        // Space cells stay in the grid but invisible, so they still take their room and split the
        // words.
        cell.setVisibility(mName[position] == ' ' ? View.INVISIBLE : View.VISIBLE);
        return cell;
    }
}
