/*
 * Bottom sheet that shows one offer's title, HTML description and action button. On a tap it logs
 * an offer request to Firebase and Facebook, opens the offer URL in WebViewActivity and closes
 * itself. The void setter must be called with the offer data before the dialog is set up.
 * setupDialog inflates the view, creates both analytics loggers and fills the widgets through
 * getData, and onClick reads the same fields.
 */
package com.ixdenia.mobile.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.mobile.activity.WebViewActivity;

public class Ministry_Offer_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener{
    private String title;
    private String description;
    private String button_text;
    private String url;
    /**
     * mContext is used to build the launch Intent and also serves as the check in setupDialog for
     * whether data was supplied.
     */
    private Context mContext;

    private View rootView;

    private Integer showId;
    private String slug;

    private AppEventsLogger facebooklogger;//FB Analytics
    private Bundle facebookBundle = new Bundle();// FB Analytics
    private FirebaseAnalytics mFirebaseAnalytics;// Firebase Analytics
    private Bundle analyticsBundle = new Bundle();// Firebase Analytics

    /**
     * This is declared void, so it is an ordinary method and not a constructor. It must be called
     * before the dialog is set up, or every field is still null when getData reads it. A sheet the
     * system recreates without it dismisses itself.
     */
    public void Ministry_Offer_BottomSheet(Context context, String title, String description, String button_text, String url, Integer showId, String slug)
    {
        this.title= title;
        this.description = description;
        this.button_text = button_text;
        this.url = url;
        this.mContext = context;
        this.showId = showId;
        this.slug = slug;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the themed BottomSheetDialog that setupDialog then fills with content.
        return new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogTheme);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // mContext stands for all seven fields here, since the setter assigns them together.
        if (mContext == null) { dismiss(); return; }
        // The view is inflated with no parent because dialog.setContentView attaches it below.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ministry_fragment_offer_bottomsheet, null);
        facebooklogger = AppEventsLogger.newLogger(getActivity());//FB Analytics
        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // getData needs rootView, so it runs after inflation and before the view is handed to the
        // dialog.
        getData();
        dialog.setContentView(rootView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void getData()
    {
        TextView headline = rootView.findViewById(R.id.offer_title_text);
        headline.setText(title);

        //For rendering html properly
        TextView description_TV = rootView.findViewById(R.id.offer_description_text);
        // Html.fromHtml turns the description's markup into styled text instead of showing raw
        // tags.
        description_TV.setText(Html.fromHtml(description));

        MaterialButton button = rootView.findViewById(R.id.offer_request_button);
        button.setText(button_text);
        // The fragment itself handles the click, dispatched by view id in onClick.
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.offer_request_button:
                analyticsBundle.clear();
                // The key joins slug and show id, e.g. slug "easter" and show 12 give "easter-12".
                analyticsBundle.putInt(slug+"-"+showId, 1);

                //Firebase Analytics
                mFirebaseAnalytics.logEvent("Offer_Request", analyticsBundle);

                //Facebook
                facebookBundle.clear();
                facebookBundle.putInt(slug+"-"+showId, 1);

                //Facebook
                facebooklogger.logEvent("Offer Request", facebookBundle);

                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra("URL", url);
                // NEW_TASK lets the intent start from a non-Activity context. The intent is built
                // with mContext but started from the button's context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(i);

                // The sheet closes once the page has been launched.
                dismiss();
                break;
        }
    }
}
