/*
 * Holds the trending reply decoded by Gson: a list of episodes under the JSON key "episodes" and a
 * list of tags under "tags". Both lists start empty, so after construction through the no-arg
 * constructor a missing key gives zero items rather than null. The setters swap in a new list
 * object.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Model_Trending implements Serializable {

    @SerializedName("episodes")
    public ArrayList<Model_Trending_Episodes> trending_episodes_array=new ArrayList<>();

    @SerializedName("tags")
    public ArrayList<Model_Trending_Tags> trending_tags_array=new ArrayList<>();

    public ArrayList<Model_Trending_Tags> getTrending_tags_array() {
        return trending_tags_array;
    }

    public void setTrending_tags_array(ArrayList<Model_Trending_Tags> trending_tags_array) {
        this.trending_tags_array = trending_tags_array;
    }

    public ArrayList<Model_Trending_Episodes> getTrending_episodes_array() {
        return trending_episodes_array;
    }

    public void setTrending_episodes_array(ArrayList<Model_Trending_Episodes> trending_episodes_array) {
        this.trending_episodes_array = trending_episodes_array;
    }

}
