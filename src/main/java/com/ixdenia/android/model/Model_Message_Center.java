package com.ixdenia.android.model;

public class Model_Message_Center {

    private String id;
    private String title;
    private String date;
    private String offerlink;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOfferlink() {
        return offerlink;
    }

    public void setOfferlink(String offerlink) {
        this.offerlink = offerlink;
    }
}
