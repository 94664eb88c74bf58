/*
 * Bottom sheet with one delete action for a single message. The caller sets the context and
 * message through the void setter. onCreateView then inflates the layout and wires the delete text
 * view through getData. On a tap, a new thread deletes the message row by id and records that id
 * in the deleted-messages table. It then replaces the R.id.content fragment with a fresh
 * MessageCenter_Fragment and dismisses the sheet.
 */
package com.ixdenia.mobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixdenia.android.R;
import com.ixdenia.android.room.database.LightSourceDB;
import com.ixdenia.android.room.entities.DeletedMessages;
import com.ixdenia.android.room.entities.Messages;

public class MessageCenter_Fragment_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private Context mContext;
    private Messages mMessage;
    private View rootView;

    /**
     * A void method, not a constructor. It must run before the sheet is used, because onClick
     * reads mMessage.mId. A sheet the system recreates without it dismisses itself.
     */
    public void MessageCenter_Fragment_BottomSheet(Context context,Messages message){
        this.mContext=context;
        this.mMessage=message;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(mMessage==null){ dismiss(); return null; }
        // attachToRoot is false because the dialog places the returned view itself.
        rootView=inflater.inflate(R.layout.messagecenter_fragment_bottomsheet,container,false);

        getData();

        return rootView;
    }

    private void getData(){
        // get views
        TextView deleteMessage=rootView.findViewById(R.id.delete_message);

        // set click listener
        deleteMessage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch(id){
            case R.id.delete_message:
               // Runs on its own thread because Room rejects database access on the main thread by
               // default.
               Thread thread=new Thread(new Runnable() {
                   @Override
                   public void run() {
                       LightSourceDB db = LightSourceDB.getDatabase(getActivity().getApplicationContext());
                       // Both steps use the same mMessage.mId: the message row is removed first,
                       // then the id is stored as deleted.
                       db.messagesDao().deleteMessage(mMessage.mId);
                       db.deleted_messagesDao().insertDeletedMessage(new DeletedMessages(mMessage.mId));

                       // A fresh MessageCenter_Fragment in R.id.content reloads the list from the
                       // database, which no longer has this message.
                       MessageCenter_Fragment fragment=new MessageCenter_Fragment();
                       FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
                       transaction.replace(R.id.content,fragment);
                       transaction.commit();

                       dismiss();
                   }
               });
               thread.start();
               break;
        }
    }
}
