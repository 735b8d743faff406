/*
 * Holds the table and column names for stored champion rows in one place, so the table definition
 * and the Champions cursor reader use identical strings; ChampionEntry adds the _ID column through
 * BaseColumns.
 */
package com.taldeno.quizoflegends.entity;

import android.provider.BaseColumns;

public class ChampionTable {

    public ChampionTable() {
    }

    public static abstract class ChampionEntry implements BaseColumns {
        public static final String TABLE_NAME = "champions";
        public static final String COLUMN_NAME_CHAMPION_ID = "champion_id";
        public static final String COLUMN_NAME_CHAMPION_NAME = "champion_name";
        public static final String COLUMN_NAME_CHAMPION_NAME_TESTE = "champion_name_teste";
        public static final String COLUMN_NAME_CHAMPION_TITLE = "champion_title";
        public static final String COLUMN_NAME_CHAMPION_KEY = "champion_key";
        public static final String COLUMN_NAME_CHAMPION_IMAGE = "champion_image";
        public static final String COLUMN_NAME_CHAMPION_SPLASH = "champion_splash";
        public static final String COLUMN_NAME_CHAMPION_IMAGE_VERSION = "champion_image_version";
        /**
         * Stored as an integer; Champions reads 1 as passed and any other value as not passed.
         */
        public static final String COLUMN_NAME_CHAMPION_PASSED = "champion_passed";
    }


}
