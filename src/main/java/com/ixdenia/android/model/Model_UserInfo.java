package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_UserInfo {

    @SerializedName("emailAddress")
    public String emailAddress;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;
}
