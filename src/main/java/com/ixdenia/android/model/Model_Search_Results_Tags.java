/*
 * Gson target for one tag search hit: a boxed tagId and its title.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_Search_Results_Tags {

    @SerializedName("tagId")
    public Integer tagId;

    @SerializedName("title")
    public String title;

}
