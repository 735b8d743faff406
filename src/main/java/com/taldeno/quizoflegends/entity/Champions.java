/*
 * Models one champion in two forms. Parsing a JSON object sets only the id, name, title and key.
 * Reading the current row of a database cursor fills every field, including the image blobs and
 * the passed flag. Plain getters and setters let other code complete or change an instance after
 * either constructor.
 */
package com.taldeno.quizoflegends.entity;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Champions {

    /**
     * Row id from the database _ID column, separate from championId, which comes from the JSON
     * "id".
     */
    private long id;
    private String name;
    private String nameTeste;
    private String title;
    private String key;
    /**
     * Raw bytes from blob columns; the fragment turns image and splash into bitmaps through
     * QuizUtils.
     */
    private byte[] image;
    private byte[] splash;
    private int championId;
    private String versionAPI;
    private boolean passed;

    public Champions() {
    }

    /**
     * Throws JSONException when "id", "name", "title" or "key" is missing or has the wrong type;
     * fields not in the JSON keep their defaults.
     */
    public Champions(JSONObject json) throws JSONException {
        championId = json.getInt("id");
        name = json.getString("name");
        // Capitalises the first character with the device locale and keeps the rest unchanged, so
        // "the wandering mage" becomes "The wandering mage"; an empty title throws from substring.
        title = json.getString("title").substring(0, 1).toUpperCase(Locale.getDefault()) + json.getString("title").substring(1);
        key = json.getString("key");
    }

    /**
     * Reads the row the cursor is positioned on, so the caller must move the cursor to a valid row
     * first; each column is looked up by its ChampionTable name.
     */
    public Champions(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        championId = cursor.getInt(cursor.getColumnIndex(ChampionTable.ChampionEntry.COLUMN_NAME_CHAMPION_ID));
        name = cursor.getString(cursor.getColumnIndex(ChampionTable.ChampionEntry.COLUMN_NAME_CHAMPION_NAME));
        nameTeste = cursor.getString(cursor.getColumnIndex(ChampionTable.ChampionEntry.COLUMN_NAME_CHAMPION_NAME_TESTE));
        title = cursor.getString(cursor.getColumnIndex(ChampionTable.ChampionEntry.COLUMN_NAME_CHAMPION_TITLE));
        key = cursor.getString(cursor.getColumnIndex(ChampionTable.ChampionEntry.COLUMN_NAME_CHAMPION_KEY));
        image = cursor.getBlob(cursor.getColumnIndex(ChampionTable.ChampionEntry.COLUMN_NAME_CHAMPION_IMAGE));
        splash = cursor.getBlob(cursor.getColumnIndex(ChampionTable.ChampionEntry.COLUMN_NAME_CHAMPION_SPLASH));
        versionAPI = cursor.getString(cursor.getColumnIndex(ChampionTable.ChampionEntry.COLUMN_NAME_CHAMPION_IMAGE_VERSION));
        // Any stored value other than 1 gives false.
        passed = cursor.getInt(cursor.getColumnIndex(ChampionTable.ChampionEntry.COLUMN_NAME_CHAMPION_PASSED)) == 1;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int getChampionId() {
        return championId;
    }

    public void setChampionId(int championId) {
        this.championId = championId;
    }

    public byte[] getSplash() {
        return splash;
    }

    public void setSplash(byte[] splash) {
        this.splash = splash;
    }

    public String getNameTeste() {
        return nameTeste;
    }

    public void setNameTeste(String nameTeste) {
        this.nameTeste = nameTeste;
    }

    public String getVersionAPI() {
        return versionAPI;
    }

    public void setVersionAPI(String versionAPI) {
        this.versionAPI = versionAPI;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }
}
