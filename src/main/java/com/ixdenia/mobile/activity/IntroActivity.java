/*
 * Shows a four-page vertical onboarding carousel built on VerticalIntro. When the user presses
 * done, it reports a completion event to both Facebook and Firebase analytics, then opens
 * MainActivity and closes itself. The intro is marked as shown in LSDatastore as soon as init
 * runs, before any page is seen to the end, so it counts as displayed even if the user leaves
 * midway. Pages appear in the order of the addIntroItem calls.
 */
package com.ixdenia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.util.LSDatastore;
import com.luseen.verticalintrolibrary.VerticalIntro;
import com.luseen.verticalintrolibrary.VerticalIntroItem;

public class IntroActivity extends VerticalIntro {

    /**
     * Reused on each done press and cleared first, so only the Done flag is sent with the event.
     */
    private Bundle facebookBundle = new Bundle();
    private AppEventsLogger facebooklogger;



    @Override
    protected void init() {

        // Written at the start of init rather than in onDonePressed, so skipping or leaving the
        // intro still records it as displayed.
        LSDatastore datastore = new LSDatastore(this);
        datastore.setIntroDisplayed(true);

        // All four pages share the same background, text colors and sizes; only the last page sets
        // no nextTextColor.
        addIntroItem(new VerticalIntroItem.Builder()
                .backgroundColor(R.color.light_background)
                .image(R.mipmap.follow_screenshot)
                .title("Stay Connected")
                .text("With one click, follow your favorite ministries to be sure you never miss out on the latest broadcast and get notified " +
                        "of new content you may have missed.")
                .textColor(R.color.secondary_text)
                .titleColor(R.color.colorAccent)
                .textSize(16)
                .titleSize(20)
                .nextTextColor(R.color.colorAccent)
                .build());

        addIntroItem(new VerticalIntroItem.Builder()
                .backgroundColor(R.color.light_background)
                .image(R.mipmap.trending_episodes_screenshot)
                .title("What's Popular")
                .text("Within the trending section, explore content that is currently blessing the lives of thousands of users.")
                .textColor(R.color.secondary_text)
                .titleColor(R.color.colorAccent)
                .nextTextColor(R.color.colorAccent)
                .textSize(16)
                .titleSize(20)
                .build());

        addIntroItem(new VerticalIntroItem.Builder()
                .backgroundColor(R.color.light_background)
                .image(R.mipmap.topics_screenshot)
                .title("What's Important")
                .text("We all go through different seasons in our lives, with topics, you can now hear tailored messages from well renowned pastors " +
                        "to help you on your journey.")
                .textColor(R.color.secondary_text)
                .titleColor(R.color.colorAccent)
                .nextTextColor(R.color.colorAccent)
                .textSize(16)
                .titleSize(20)
                .build());

        addIntroItem(new VerticalIntroItem.Builder()
                .backgroundColor(R.color.light_background)
                .image(R.mipmap.oneplace_screenshot)
                .title("Oneplace")
                .text("On the go? Don't have time to sit and watch a broadcast? Many of your favorites pastors are also on " +
                        "OnePlace so look out for that message 'Listen on Oneplace' to stay connected to the Word of God.")
                .textColor(R.color.secondary_text)
                .titleColor(R.color.colorAccent)
                .textSize(16)
                .titleSize(20)
                .build());

        setSkipEnabled(true);
        setVibrateEnabled(true);
        setDoneText("DONE");
        setVibrateIntensity(20);
        // Applies the Montserrat font resource to the intro text.
        setCustomTypeFace(ResourcesCompat.getFont(this, R.font.montserrat));
    }

    /**
     * Left empty, so skipping logs no analytics and starts no activity from this class.
     */
    @Override
    protected void onSkipPressed(View currentItem) {

    }

    @Override
    protected Integer setLastItemBottomViewColor() {
        return R.color.colorAccent;
    }

    @Override
    protected void onFragmentChanged(int position) {
        // Logs each page index at error level whenever the visible page changes.
        Log.e("onFragmentChanged ", position + "");
    }

    /**
     * Order matters: both analytics events are logged before MainActivity starts and this activity
     * finishes.
     */
    @Override
    protected void onDonePressed() {
        // A new logger is created on every done press and kept in the field.
        facebooklogger = AppEventsLogger.newLogger(this);
        facebookBundle.clear();

        facebookBundle.putInt("Done", 1);

        facebooklogger.logEvent("Intro Tutorial", facebookBundle);


        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle firebaseBundle = new Bundle();
        firebaseBundle.clear();
        firebaseBundle.putInt("Done", 1);
        // Firebase event names allow only letters, digits and underscores, so the underscore
        // replaces the space used in the Facebook event name.
        firebaseAnalytics.logEvent("Intro_Tutorial", firebaseBundle);

        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the intro from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }
}
