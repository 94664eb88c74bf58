/*
 * Wraps the JSON "oneplaceShows" array of followed shows from another site in a list that starts
 * empty.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Model_UserFollowedShows_OtherSites {

    @SerializedName("oneplaceShows")
    public ArrayList<Model_UserFollowedShows_OtherSites_Oneplace> oneplace_shows_arraylist=new ArrayList<>();

}
