/*
 * Holds the liveNow and schedule arrays of a response; both lists start empty, so a missing key
 * yields an empty list.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Model_LiveSchedule {

    @SerializedName("liveNow")
    public ArrayList<Model_LiveSchedule_LiveNow> liveschedule_liveNow_arrayList = new ArrayList<>();

    @SerializedName("schedule")
    public ArrayList<Model_LiveSchedule_Schedule> liveschedule_schedule_arrayList = new ArrayList<>();




}
