/*
 * Maps category keys to Android string resource ids so the screens can show a localised name for
 * each key. categoriesList fixes the order of the category keys, with ALL first. The map pairs
 * each key by index with its resource and also holds four section header keys. getLocalisedNameId
 * turns a key into that resource id.
 */
package com.lantetec.gameorganizer.data;

import com.lantetec.gameorganizer.R;

import java.util.HashMap;
import java.util.Map;

public class GameCategory {

    public static final String ALL = "ALL";

    /**
     * The map below pairs entries with resources by array index, so inserting or reordering a key
     * here shifts every later pairing.
     */
    public static final String[] categoriesList = {
            ALL, "GAME_ARCADE", "GAME_WIDGETS", "GAME_TRIVIA", "GAME_RACING", "GAME_FAMILY", "GAME_CASUAL", "GAME_WALLPAPER",
            "GAME_CASINO", "GAME_CARD", "GAME_MUSIC", "GAME_BOARD", "GAME_EDUCATIONAL", "GAME_PUZZLE",
            "GAME_ADVENTURE", "GAME_ROLE_PLAYING", "GAME_SIMULATION", "GAME_WORD", "GAME_SPORTS",
            "GAME_STRATEGY", "GAME_ACTION"};

    /**
     * The anonymous HashMap subclass fills itself when the class loads, and it reads
     * categoriesList, which is declared above and so is already set.
     */
    public static final Map<String, Integer> categoryToNameResId = new HashMap<String, Integer>() {{
        put(categoriesList[0], R.string.ALL);
        put(categoriesList[1], R.string.GAME_ARCADE);
        put(categoriesList[2], R.string.GAME_WIDGETS);
        put(categoriesList[3], R.string.GAME_TRIVIA);
        put(categoriesList[4], R.string.GAME_RACING);
        put(categoriesList[5], R.string.GAME_FAMILY);
        put(categoriesList[6], R.string.GAME_CASUAL);
        put(categoriesList[7], R.string.GAME_WALLPAPER);
        put(categoriesList[8], R.string.GAME_CASINO);
        put(categoriesList[9], R.string.GAME_CARD);
        put(categoriesList[10], R.string.GAME_MUSIC);
        put(categoriesList[11], R.string.GAME_BOARD);
        put(categoriesList[12], R.string.GAME_EDUCATIONAL);
        put(categoriesList[13], R.string.GAME_PUZZLE);
        put(categoriesList[14], R.string.GAME_ADVENTURE);
        put(categoriesList[15], R.string.GAME_ROLE_PLAYING);
        put(categoriesList[16], R.string.GAME_SIMULATION);
        put(categoriesList[17], R.string.GAME_WORD);
        put(categoriesList[18], R.string.GAME_SPORTS);
        put(categoriesList[19], R.string.GAME_STRATEGY);
        put(categoriesList[20], R.string.GAME_ACTION);

        // These header keys are not in categoriesList, so code that walks categoriesList never
        // reaches them, but they can still be looked up here.
        put("categories", R.string.header_categories);
        put("other", R.string.header_other);
        put("statistics", R.string.header_statistics);
        put("settings", R.string.header_settings);
    }};

    /**
     * An unknown key makes get return null, and unboxing that null to int throws
     * NullPointerException, for example for "GAME_SHOOTER".
     */
    public static int getLocalisedNameId(String category) {
        return categoryToNameResId.get(category);
    }

}
