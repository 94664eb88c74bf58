/*
 * Holds a Gson reply carrying the user token, with a success value that is kept as a string rather
 * than a boolean.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_UserToken {

    @SerializedName("userToken")
    public String userToken;
    @SerializedName("success")
    public String success;
}
