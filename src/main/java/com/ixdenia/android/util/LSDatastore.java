/*
 * Wraps one private SharedPreferences file holding two display flags, a login flag, the user's
 * token, email, first and last name, and a message count. A single Editor created in the
 * constructor is reused by every setter, and each setter commits synchronously before returning.
 * Getters return false, an empty string or 0 for keys that have never been written.
 */
package com.ixdenia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LSDatastore {

    /**
     * Shared by all setters; each commit writes whatever changes this one editor has collected.
     */
    private final SharedPreferences.Editor editor;
    private final SharedPreferences sharedPrefs;
    private static final String DATASTORE_PREFNAME = "lightsource_v3.0";
    private static final String INTRO_DISPLAY = "lightsource_intro_display_v3.0";
    private static final String ACTION_DISPLAY = "lightsource_action_display_v3.0";
    private static final String ARCHIVE_LOGGED_IN = "lightsource_logged_in_v3.0";
    private static final String RETRIEVE_TOKEN = "lightsource_retrieve_user_token_v3.0";
    private static final String RETRIEVE_EMAIL = "lightsource_retrieve_email_v3.0";
    private static final String RETRIEVE_FIRSTNAME = "lightsource_retrieve_firstname_v3.0";
    private static final String RETRIEVE_LASTNAME = "lightsource_retrieve_lastname_v3.0";
    private static final String RETRIEVE_MESSAGE_COUNT = "lightsource_retrieve_message_count_v3.0";

    public LSDatastore(Context context){
        this.sharedPrefs = context.getSharedPreferences(DATASTORE_PREFNAME, Context.MODE_PRIVATE);
        this.editor = sharedPrefs.edit();
    }

    public boolean wasIntroDisplayed(){
        return sharedPrefs.getBoolean(INTRO_DISPLAY,false);
    }

    /**
     * Only null versus non-null matters: null stores false, and any non-null value, Boolean.FALSE
     * included, stores true.
     */
    public void setIntroDisplayed(Boolean introDisplay){
        if(introDisplay == null){
            editor.putBoolean(INTRO_DISPLAY, false);
            editor.commit();
        } else {
            editor.putBoolean(INTRO_DISPLAY, true);
            editor.commit();
        }
    }

    public boolean wasActionDisplayed(){
        return sharedPrefs.getBoolean(ACTION_DISPLAY,false);
    }

    /**
     * Same rule as setIntroDisplayed: passing Boolean.FALSE still stores true, and only null
     * clears the flag.
     */
    public void setActionDisplayed(Boolean actionDisplay){
        if(actionDisplay == null){
            editor.putBoolean(ACTION_DISPLAY, false);
            editor.commit();
        } else {
            editor.putBoolean(ACTION_DISPLAY, true);
            editor.commit();
        }
    }

    public boolean isLoggedIn(){
        return sharedPrefs.getBoolean(ARCHIVE_LOGGED_IN,false);
    }

    /**
     * Any non-null string, even an empty one, stores true; null is the only value that stores
     * false.
     */
    public void setLoggedIn(String loggedInStatus){
        if(loggedInStatus == null){
            editor.putBoolean(ARCHIVE_LOGGED_IN, false);
            editor.commit();
        } else {
            editor.putBoolean(ARCHIVE_LOGGED_IN, true);
            editor.commit();
        }
    }

    public String getToken(){
        return sharedPrefs.getString(RETRIEVE_TOKEN,"");
    }

    /**
     * A null token is ignored and the old value kept. No method here removes the key, so blanking
     * it means passing an empty string.
     */
    public void setToken(String userToken){
        if(userToken != null){
            editor.putString(RETRIEVE_TOKEN, userToken).commit();
        }
    }

    public String getEmail(){
        return sharedPrefs.getString(RETRIEVE_EMAIL,"");
    }

    public void setEmail(String userEmail){
        if(userEmail != null){
            editor.putString(RETRIEVE_EMAIL, userEmail).commit();
        }
    }

    public String getFirstName(){
        return sharedPrefs.getString(RETRIEVE_FIRSTNAME,"");
    }

    public void setFirstName(String userFirstName){
        if(userFirstName != null){
            editor.putString(RETRIEVE_FIRSTNAME, userFirstName).commit();
        }
    }

    public String getLastName(){
        return sharedPrefs.getString(RETRIEVE_LASTNAME,"");
    }

    public void setLastName(String userLastName){
        if(userLastName != null){
            editor.putString(RETRIEVE_LASTNAME, userLastName).commit();
        }
    }

    /**
     * A null count leaves the stored count unchanged.
     */
    public void setMessageCount(Integer msgCount){
        if(msgCount != null){
            editor.putInt(RETRIEVE_MESSAGE_COUNT, msgCount).commit();
        }
    }

    /**
     * Returns whatever setMessageCount last stored, defaulting to 0; it does not query the
     * database.
     */
    public Integer getUnreadMessageCount(){
        return sharedPrefs.getInt(RETRIEVE_MESSAGE_COUNT,0);
    }
}
