/*
 * One schedule day: its day label as sent and the shows listed under it, a list that starts empty.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Model_LiveSchedule_Schedule {


    @SerializedName("day")
    public String day;

    @SerializedName("shows")
    public ArrayList<Model_LiveSchedule_Schedule_Shows> liveScheduleScheduleShowsModelArrayList = new ArrayList<>();




}
