/*
 * Wraps one private SharedPreferences file named livestream together with a single shared Editor.
 * setString, setInt and remove only stage changes on that editor, and nothing is stored until
 * apply or commit runs. Every caller shares the editor, so one apply saves all changes staged so
 * far.
 */
package com.yj.livestream.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private static SpUtil instance;
    private final SharedPreferences sp;
    private final SharedPreferences.Editor editor;

    private SpUtil(Context context) {
        // Uses the application context, so the singleton holds no Activity.
        sp = context.getApplicationContext().getSharedPreferences("livestream", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public static synchronized SpUtil getInstance(Context context) {
        if (instance == null)
            instance = new SpUtil(context);
        return instance;
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value);
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void remove(String key) {
        editor.remove(key);
    }

    public void apply() {
        editor.apply();
    }

    public boolean commit() {
        return editor.commit();
    }
}
