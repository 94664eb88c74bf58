package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_DeepLink_Validate {

    /**
     * A JSON boolean arrives here as the text "true" or "false", so callers must compare strings.
     */
    @SerializedName("isValid")
    public String isValid;

}
