/*
 * Fetches a game's Play Market details by posting its package name to a store endpoint and reading
 * the reply as nested JSON arrays picked by fixed positions. getAppDetails returns a fresh
 * AppDetails every call: it starts with isEmpty set and is cleared only when the whole parse
 * succeeds. Network and JSON failures are logged, not thrown, so callers check isEmpty instead of
 * catching.
 */
package com.lantetec.gameorganizer.services;

import android.util.Log;

import com.lantetec.gameorganizer.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Провайдер для взаимодействия с Play Market
 */

public class PlayMarketApi {
    private static final String TAG = PlayMarketApi.class.getSimpleName();
    /**
     * Parses English dates of the form "March 5, 2016"; it is static, so one instance serves every
     * call.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);

    public static class AppDetails {

        public String category;
        public double stars;
        public int votes;
        /**
         * Stays true unless getAppDetails reaches the end of a full parse, so a half-filled result
         * still reads as empty.
         */
        public boolean isEmpty=true;
        public Date lastUpdateDate;
        public String size;
        public String whatsNew;
        public String currentVersion;

        private AppDetails() {
        }

        public String toString() {
            return "category: "+category+", stars: "+stars+", votes: "+votes;
        }
    }

    /**
     * Получаем основную информацию об игре в Play Market
     * @param apkPackage имя пакета игры
     * @return AppDetails с isEmpty=true, если не удалось получить данные
     */
    public static AppDetails getAppDetails(String apkPackage) {
        AppDetails result = new AppDetails();
        String data = null;
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("ids",apkPackage);
        requestParams.put("xhr","1");
        requestParams.put("hl","en_US");
        try {
            // The endpoint can be overridden through the playmarket.url system property; a null
            // reply becomes an IOException carrying Utils' last error, so it is logged by the same
            // catch.
            data = Utils.getInstance().postUrl(System.getProperty("playmarket.url", "https://play.google.com/store/xhr/getdoc"), requestParams);
            if (data == null) {
                throw new IOException(Utils.getInstance().getLastError());
            }
            // Drops the first five characters that come ahead of the JSON array; a reply shorter
            // than that throws StringIndexOutOfBoundsException, which goes to the caller.
            data = data.substring(5);
            JSONArray json = new JSONArray(data);
            // Fewer than three entries in the first element means no document, so the result is
            // returned still empty.
            if (json.getJSONArray(0).length() >= 3) {
                json = json.getJSONArray(0).getJSONArray(2).getJSONArray(0);
                result.category=json.getJSONArray(14).getJSONArray(0).getString(1);
                // Keeps only the text after the last slash, e.g.
                // "/store/apps/category/GAME_PUZZLE" becomes "GAME_PUZZLE"; with no slash,
                // lastIndexOf gives -1 and the whole string is kept.
                result.category=result.category.substring(result.category.lastIndexOf("/")+1);
                result.stars=json.getDouble(16);
                result.votes=json.getInt(17);
                // Version data is the array stored under the first key of the object at the last
                // position.
                JSONObject currentVersionData = json.getJSONObject(json.length()-1);
                String id=currentVersionData.keys().next();
                JSONArray versionData = currentVersionData.getJSONArray(id);
                try {
                    // An unreadable date leaves lastUpdateDate null but parsing carries on.
                    result.lastUpdateDate=format.parse(versionData.getString(2));
                } catch (ParseException ex) {
                    Log.e(TAG, "Unable to parse date " + versionData.getString(2), ex);
                }
                result.size = versionData.optString(4,"");
                result.currentVersion = versionData.optString(7,"");
                int whatsNewSections = versionData.getJSONArray(11).length();
                result.whatsNew = "";
                // Each section is followed by a newline, so sections "A" and "B" give "A\nB\n".
                for (int i=0;i< whatsNewSections;i++) {
                    result.whatsNew+=versionData.getJSONArray(11).getString(i)+"\n";
                }
                result.isEmpty=false;
            }
        } catch (IOException ex) {
            Log.e(TAG, "Error in loading app data " + apkPackage, ex);
        } catch (JSONException ex) {
            Log.e(TAG, apkPackage, ex);
            Log.d(TAG,data);
        }
        return result;
    }
}
