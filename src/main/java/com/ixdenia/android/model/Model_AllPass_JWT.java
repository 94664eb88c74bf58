/*
 * Gson target for a response whose single jwt field is stored in token.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Model_AllPass_JWT implements Serializable{

    @SerializedName("jwt")
    public String token;

}
