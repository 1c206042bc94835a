/*
 * Wraps one private SharedPreferences file to store the user's name, mail, phone, user id, a login
 * flag and one extra string, and to read them back with fallback defaults. The constructor opens
 * the file and keeps a single editor, which every save method reuses and commits synchronously.
 * logoutUser clears every key in the file at once, including the login flag.
 */
package com.normevik.fractalsandroii.grocery.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session Manager Class
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;
 SharedPreferences.Editor editor;
    Context _context;
    // Sharedpref file name
    private static final String PREF_NAME = "UserLogin";
    // All Shared Preferences Keys
    public static final String KEY_NAME = "USERNAME";
    public static final String KEY_MAIL = "MAIL";
    public static final String KEY_PHONE = "PHONE";
    public static final String KEY_ID = "USERID";
    public static final String KEY_ADDRESS = "ADDRESS";
    public static final String KEY_PASS = "PASSWORD";
    public static final String KEY_NUMBER = "NUMBER";
    public static final String KEY_UNIQUE_ID = "UNIQUEID";
    private static final String Key_JSON = "JSON";
    /**
     * The editor is kept as a field and committed later by each save method, which is the pattern
     * this lint check would otherwise report.
     */
    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context) {
        this._context = context;
        // PRIVATE_MODE is declared further down, but instance field initializers run before the
        // constructor body, so it already holds 0, the value of Context.MODE_PRIVATE.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public String getJson() {
        // Reads the key JSONSTRING, which no method in this class writes, so the result is the
        // empty string unless other code writes that key to this file.
        return pref.getString("JSONSTRING", "");
    }

    public void saveData(String key_username, String key_mail, String phonenum) {
        this.editor.putString(KEY_NAME, key_username);
        this.editor.putString(KEY_MAIL, key_mail);
        this.editor.putString(KEY_PHONE, phonenum);
        // commit persists all three values together before returning.
        this.editor.commit();
    }

    public String getUserName() {
        return pref.getString(KEY_NAME, "");
    }

    public String getEmail() {
        return pref.getString(KEY_MAIL, "");
    }

    public String getPhone() {
        return pref.getString(KEY_PHONE, "");
    }

    public String getUserID() {
        // Falls back to the string "0" when no id has been saved; getUserId reads the same key
        // with the same default.
        return pref.getString(KEY_ID, "0");
    }

    public void logoutUser() {
        editor.clear();
        editor.commit();
    }

    public void SetLogin(boolean isLoggedin) {

        editor.putBoolean(IS_LOGIN, isLoggedin);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void saveData(String user_id) {
        editor.putString(KEY_ID, user_id);
        editor.commit();
    }

    public String getUserId() {

        return pref.getString(KEY_ID, "0");
    }
    public static final String DB_DELETE = "0";

    public void saveDBInfo(String dbinfo) {
        // Uses the constant "0" itself as the key name, and getDBInfo likewise falls back to "0"
        // when that key is absent.
        editor.putString(DB_DELETE, dbinfo);
        editor.commit();
    }
    public String getDBInfo() {

        return pref.getString(DB_DELETE, "0");
    }

    // Shared Pref mode
    int PRIVATE_MODE = 0;
    // Check for login
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String FULL_NAME= "fullname";
}
