/*
 * Gson target for a search response with tags, shows and episodes, each an object whose results
 * array is read into a typed list. The three wrappers start non-null, but their lists stay null
 * when results is absent.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Model_Search {




    @SerializedName("tags")
    public Tags tags = new Tags();

    @SerializedName("shows")
    public Shows shows = new Shows();

    @SerializedName("episodes")
    public Episodes episodes = new Episodes();



    public class Tags{
        @SerializedName("results")
        public ArrayList<Model_Search_Results_Tags> tagResults;
    }

    public class Shows{
        @SerializedName("results")
        public ArrayList<Model_Search_Results_Shows> showResults;
    }

    public class Episodes{
        @SerializedName("results")
        public ArrayList<Model_Search_Results_Episodes> episodeResults;
    }

}
