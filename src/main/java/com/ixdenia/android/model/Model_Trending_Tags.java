package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Model_Trending_Tags implements Serializable {

    @SerializedName("tagId")
    public Integer tagId;

    @SerializedName("title")
    public String title;
}
