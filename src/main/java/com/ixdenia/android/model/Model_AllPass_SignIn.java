/*
 * Gson target for a sign-in response whose user fields sit under a data object. data starts as an
 * empty Data, so a missing key leaves its fields null rather than the object.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Model_AllPass_SignIn implements Serializable{

    @SerializedName("data")
    public Data data = new Data();


    /**
     * Data is a non-static inner class, so each instance holds a reference to its enclosing
     * Model_AllPass_SignIn.
     */
    public class Data implements Serializable{

        @SerializedName("encryptedUserId")
        public String encryptedUserId;

        @SerializedName("token")
        public String token;

        @SerializedName("username")
        public String username;

        @SerializedName("userId")
        public Integer userId;

        @SerializedName("emailAddress")
        public String emailAddress;

        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("postalCode")
        public Integer postalCode;

    }


}
