/*
 * Creates the champions table on first open and reads and writes it with two keys: the champion id
 * from the download, used by verifyExistChampion and by updates in saveChampion, and the row _ID,
 * used by markAsPassed. Both reads go through firstChampion, which gives the lowest-_ID row that
 * matches one condition. saveChampion's alreadyExist and needUpdate choose between insert, update
 * and nothing. Every public method closes the helper at its end, so the next call reopens the
 * database.
 */
package com.taldeno.quizoflegends.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldeno.quizoflegends.entity.ChampionTable.ChampionEntry;
import com.taldeno.quizoflegends.entity.Champions;

/**
 * The champions store: the one table that ChampionTable.ChampionEntry names. Each call opens the
 * database and closes it again, since its callers create a store for each screen and load.
 */
public class QuizDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "quiz.db";
    private static final int DATABASE_VERSION = 1;

    public QuizDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID grows with each insert and orders the reads; PASSED is only ever written as 0 or 1,
        // and NAME_TESTE only at insert.
        db.execSQL("CREATE TABLE " + ChampionEntry.TABLE_NAME + " ("
                + ChampionEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ChampionEntry.COLUMN_NAME_CHAMPION_ID + " INTEGER, "
                + ChampionEntry.COLUMN_NAME_CHAMPION_NAME + " TEXT, "
                + ChampionEntry.COLUMN_NAME_CHAMPION_NAME_TESTE + " TEXT, "
                + ChampionEntry.COLUMN_NAME_CHAMPION_TITLE + " TEXT, "
                + ChampionEntry.COLUMN_NAME_CHAMPION_KEY + " TEXT, "
                + ChampionEntry.COLUMN_NAME_CHAMPION_IMAGE + " BLOB, "
                + ChampionEntry.COLUMN_NAME_CHAMPION_SPLASH + " BLOB, "
                + ChampionEntry.COLUMN_NAME_CHAMPION_IMAGE_VERSION + " TEXT, "
                + ChampionEntry.COLUMN_NAME_CHAMPION_PASSED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored champion with the same champion id, or null.
     */
    public Champions verifyExistChampion(Champions champion) {
        return firstChampion(ChampionEntry.COLUMN_NAME_CHAMPION_ID + " = ?",
                String.valueOf(champion.getChampionId()));
    }

    /**
     * The first stored champion not passed, or null when none is left.
     */
    public Champions getCurrentChampion() {
        // Rows are inserted with 0 and marked with 1, so the test "<> 1" picks the rows never
        // marked; since firstChampion orders by _ID, champions come up in the order they were
        // first stored.
        return firstChampion(ChampionEntry.COLUMN_NAME_CHAMPION_PASSED + " <> ?", "1");
    }

    private Champions firstChampion(String selection, String argument) {
        // Null columns read every column; the value is bound as an argument, the rows are ordered
        // by _ID and the limit "1" returns at most one.
        Cursor cursor = getReadableDatabase().query(ChampionEntry.TABLE_NAME, null, selection,
                new String[]{argument}, null, null, ChampionEntry._ID, "1");
        try {
            // Champions(cursor) reads the row the cursor is on, so moveToFirst has to come first;
            // an empty result gives null.
            return cursor.moveToFirst() ? new Champions(cursor) : null;
        } finally {
            cursor.close();
            // Runs even when building the Champions throws; the cursor is closed before the helper
            // that owns its database.
            close();
        }
    }

    /**
     * A new champion is inserted whole and not passed. An existing one is rewritten only when
     * needUpdate, keeping its scrambled name and passed flag.
     */
    public void saveChampion(Champions champion, boolean alreadyExist, boolean needUpdate) {
        ContentValues values = new ContentValues();
        // The fields put before the branch are all an update writes; the champion id, scrambled
        // name and passed flag are added only for an insert.
        values.put(ChampionEntry.COLUMN_NAME_CHAMPION_NAME, champion.getName());
        values.put(ChampionEntry.COLUMN_NAME_CHAMPION_TITLE, champion.getTitle());
        values.put(ChampionEntry.COLUMN_NAME_CHAMPION_KEY, champion.getKey());
        values.put(ChampionEntry.COLUMN_NAME_CHAMPION_IMAGE, champion.getImage());
        values.put(ChampionEntry.COLUMN_NAME_CHAMPION_SPLASH, champion.getSplash());
        values.put(ChampionEntry.COLUMN_NAME_CHAMPION_IMAGE_VERSION, champion.getVersionAPI());
        if (!alreadyExist) {
            values.put(ChampionEntry.COLUMN_NAME_CHAMPION_ID, champion.getChampionId());
            values.put(ChampionEntry.COLUMN_NAME_CHAMPION_NAME_TESTE, champion.getNameTeste());
            values.put(ChampionEntry.COLUMN_NAME_CHAMPION_PASSED, 0);
            getWritableDatabase().insert(ChampionEntry.TABLE_NAME, null, values);
        } else if (needUpdate) {
            // Matches on the champion id, the same key verifyExistChampion looks up by; with
            // needUpdate false nothing is written, but close still runs.
            getWritableDatabase().update(ChampionEntry.TABLE_NAME, values,
                    ChampionEntry.COLUMN_NAME_CHAMPION_ID + " = ?",
                    new String[]{String.valueOf(champion.getChampionId())});
        }
        close();
    }

    public void markAsPassed(Champions champion) {
        ContentValues values = new ContentValues();
        values.put(ChampionEntry.COLUMN_NAME_CHAMPION_PASSED, 1);
        // Matches on _ID, so the Champions has to come from a stored row, as those read by
        // getCurrentChampion and by a cursor do.
        getWritableDatabase().update(ChampionEntry.TABLE_NAME, values, ChampionEntry._ID + " = ?",
                new String[]{String.valueOf(champion.getId())});
        close();
    }
}
