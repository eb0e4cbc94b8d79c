/*
 * Keeps one process-wide Application instance and a private preferences file that records sign-in.
 * saveLogin marks the user as logged in and stores the id. Until then, the two readers return
 * false and an empty string.
 */
package com.mibeza.Anima;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class MyApplication extends Application {
    private static MyApplication mInstance;
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        preferences = getSharedPreferences("anima_login", Context.MODE_PRIVATE);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void saveLogin(String userId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("user_id", userId);
        editor.apply();
    }

    public boolean getIsLogin() {
        return preferences.getBoolean("IsLoggedIn", false);
    }

    public String getUserId_2() {
        return preferences.getString("user_id", "");
    }
}
