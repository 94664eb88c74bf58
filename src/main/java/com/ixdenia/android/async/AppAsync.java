/*
 * Runs one request described by the endpoint_data list through AppApi.endPointToHit on a
 * background thread, then hands the returned list to the listener on the main thread. Set the
 * listener with setListener before calling execute. The result string passed to the listener is
 * always null.
 */
package com.ixdenia.android.async;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdenia.android.apis.AppApi;

import java.util.ArrayList;

public class AppAsync extends AsyncTask<ArrayList, Integer, ArrayList> {

    private AppAsyncTaskListener mListener;

    public interface AppAsyncTaskListener {
        void onPostExecuteConcluded(String result, ArrayList json_data_returned);
    }

    public final void setListener(AppAsyncTaskListener listener) {
        mListener = listener;
    }

    private AppApi appApi = new AppApi();
    private Context mContext;
    private ArrayList endpoint_data;

    public AppAsync(Context context, ArrayList endpoint_data) {
        mContext = context;
        this.endpoint_data = endpoint_data;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected ArrayList doInBackground(ArrayList... arrayLists) {
        // The varargs given to execute are ignored; only the list stored by the constructor
        // reaches AppApi.
        return appApi.endPointToHit(mContext, endpoint_data);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected final void onPostExecute(ArrayList arrayList) {
        // With no listener set, the fetched list is dropped.
        if (mListener != null) {
            mListener.onPostExecuteConcluded(null, arrayList);
        }
    }
}
