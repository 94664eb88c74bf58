/*
 * Small helpers: a connectivity check, an HTML tag stripper and a date reformatter; fromTimeStamp
 * also leaves its last result in the public output field.
 */
package com.ixdenia.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    public static final int VIEWTYPE_HEADER = 0;
    public static final int VIEWTYPE_GROUP = 1;
    public String output;

    //Check if Internet Connection is present or not.
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // False when there is no active network, and true only when that network is connected, not
        // merely connecting.
        return networkInfo != null && networkInfo.isConnected();

    }



    public String removeHtml(String title){
        // The non-greedy match replaces each tag with a space, so "<b>Hi</b>" becomes " Hi "
        // instead of one match spanning both tags. A null title throws.
        return title.replaceAll("<(.*?)\\>", " ");
    }

    /**
     * Only the separators change: the space and comma become slashes, keeping the month
     * abbreviation, the unpadded day and the four-digit year. Unparsable input prints the stack
     * trace and returns null. Parsing is lenient by default, so an out-of-range day rolls into the
     * next month.
     */
    public String fromTimeStamp(String date)
    {
        String inputPattern = "MMM d, yyyy";
        // Locale.US keeps month and day names independent of the device locale
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        try {
            Date parsedDate = inputFormat.parse(date);
            String outputPattern = "MMM/d/yyyy";
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);
            output = outputFormat.format(parsedDate);
        } catch (ParseException e)
        {
            e.printStackTrace();
            output = null;
        }
        return output;
    }


}
