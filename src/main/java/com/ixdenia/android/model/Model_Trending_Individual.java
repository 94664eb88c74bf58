/*
 * Holds one trending tag's page as Gson decodes it: the tag's episodes, its sub-tags and the tag
 * itself. Only tag starts as an object. The two lists have no initializer, so they are null
 * whenever the JSON omits them.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Model_Trending_Individual implements Serializable {
    @SerializedName("episodes")
    public ArrayList<Model_Trending_Episodes> episodes_array;

    @SerializedName("tags")
    public ArrayList<Model_Trending_Tags> sub_tags_array;

    @SerializedName("tag")
    public Tag tag=new Tag();

    public class Tag implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("tagId")
        public Integer tagId;

    }


}
