/*
 * AndroidViewModel subclass that only passes the Application to its superclass and holds no state.
 */
package com.ixdenia.android.room.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class MessagesViewModel extends AndroidViewModel {

    public MessagesViewModel(Application application)
    {
        super(application);
    }
}
