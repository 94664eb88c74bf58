/*
 * Shows the settings screen, where the rows for login, password reset, terms, contact, privacy,
 * rating, sharing and the version label are bound and wired. onCreateView logs a view event to
 * Firebase Analytics and to the Facebook event logger, binds the rows to fields and fills them
 * from LSDatastore through populateViews. onViewCreated then attaches the click handlers, so it
 * depends on those fields being bound first. The shared loggedIn flag decides what the login row
 * does. A logout, or any activity that returns RESULT_OK, detaches and reattaches the fragment,
 * which rebuilds the view and reruns populateViews against the new login state.
 */
package com.ixdenia.mobile.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;

public class Settings_Fragment extends Fragment {

    private TextView registerForgot;
    private TextView logInOrOut;
    private TextView termsOfService;
    private TextView contactUs;
    private TextView version;
    private TextView rate;
    private TextView share;
    private TextView privacyOptions;
    private LSDatastore mDatastore;
    /**
     * Set from the datastore in populateViews and cleared in logout; the login row's click handler
     * reads it at click time.
     */
    private boolean loggedIn = false;
    private String appVersionName;
    private int appVersionCode;
    /**
     * Result code 2 marks the login page, 0 the invite screen, and the password page is started
     * with 1; onActivityResult treats all of them alike.
     */
    private static final int LOGIN_REQUEST_CODE = 2;
    private static final int REQUEST_INVITE = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Both events are logged each time the view is created, including when the detach/attach
        // reload rebuilds it.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putInt("settings_view", 1);
        mFirebaseAnalytics.logEvent("Settings_View", bundle);

        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        Bundle eventBundle = new Bundle();
        eventBundle.clear();
        eventBundle.putInt("settings_view", 1);
        logger.logEvent("Settings View", eventBundle);

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        registerForgot = view.findViewById(R.id.register_forgot);
        termsOfService = view.findViewById(R.id.terms_of_service);
        logInOrOut = view.findViewById(R.id.log_in_out);
        contactUs = view.findViewById(R.id.contact_us);
        version = view.findViewById(R.id.version);
        rate = view.findViewById(R.id.rate);
        share = view.findViewById(R.id.share);
        privacyOptions = view.findViewById(R.id.privacy_options);

        // Created before populateViews, which reads the login state from it.
        mDatastore = new LSDatastore(getActivity());
        // Must run after the findViewById calls above, because it writes to the bound fields
        // rather than searching a view.
        populateViews(getView());
        return view;
    }

    private void populateViews(View view) {

        // In the logged-out branch, registerForgot is not touched, so its visibility stays as the
        // layout defines it.
        loggedIn = mDatastore.isLoggedIn();
        if (loggedIn) {
            registerForgot.setVisibility(View.VISIBLE);
            registerForgot.setText(getString(R.string.forgot_password_settings));
            logInOrOut.setText(getString(R.string.log_out));
        } else {
            logInOrOut.setText(getString(R.string.log_in));
        }

        try {
            // Both values come from the installed package info with no extra flags; if the lookup
            // fails, the fields keep their previous values (null and 0 on first use) and those are
            // what get formatted below.
            appVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            appVersionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The version name and code are passed in that order as format arguments to the
        // version_text string.
        version.setText(getString(R.string.version_text, appVersionName, appVersionCode));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Opens the password page in WebViewActivity for a result; a RESULT_OK from it
                    // reloads this fragment.
                    Intent urlIntent = new Intent(getActivity(), WebViewActivity.class);
                    urlIntent.putExtra("URL", getString(R.string.forgot_pass_url));
                    startActivityForResult(urlIntent, 1);
            }
        });

        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent urlIntent = new Intent(getActivity(), WebViewActivity.class);
                urlIntent.putExtra("URL", getString(R.string.tos_url));
                // Started through the activity, so no result comes back to this fragment and
                // nothing is reloaded.
                getActivity().startActivity(urlIntent);
            }
        });

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent urlIntent = new Intent(getActivity(), WebViewActivity.class);
                urlIntent.putExtra("URL", getString(R.string.contact_url));
                getActivity().startActivity(urlIntent);
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a store URI from the application's own package name, so the store opens
                // this app's listing.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // These flags start the store in a new task and clear that task first; the web
                // fallback below sets no flags.
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No store app installed; fall back to the web store page
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" +
                                    getActivity().getApplicationContext().getPackageName())));
                }


            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String message = "Share LightSource";
                String messagebody = "Check out this great app called LightSource by Example Media Group!";
                Uri deeplink = Uri.parse("http://www.sharelink.example");

                // Builds an invite intent with a title, message, deep link and "Open" button text;
                // starting it from the fragment sends its result to onActivityResult, where
                // RESULT_OK also reloads the views.
                Intent intent = new AppInviteInvitation.IntentBuilder(message)
                        .setMessage(messagebody)
                        .setDeepLink(deeplink)
                        .setCallToActionText("Open")
                        .build();
                Settings_Fragment.this.startActivityForResult(intent, REQUEST_INVITE);

            }
        });

        privacyOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent urlIntent = new Intent(getActivity(), WebViewActivity.class);
                urlIntent.putExtra("URL", getString(R.string.ccpa_url));
                getActivity().startActivity(urlIntent);
            }
        });

        logInOrOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (loggedIn) {
                    // When logged in, the user must confirm: the positive button logs out and the
                    // negative one only dismisses.
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                            .setTitle(getString(R.string.are_you_sure))
                            .setMessage(getString(R.string.you_will_be_logged_out))
                            .setPositiveButton(getString(R.string.log_out), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    logout();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();

                    // The colours are set on show because the dialog's buttons exist only once it
                    // has been shown.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                        }
                    });

                    dialog.show();

                } else {
                    // When logged out, the password URL is opened with Action "Login" under
                    // request code 2; a RESULT_OK from it reloads the screen so it shows the
                    // logged-in rows.
                    Intent forgot_pass = new Intent(getActivity(), WebViewActivity.class);
                    forgot_pass.putExtra("URL", getString(R.string.forgot_pass_url));
                    forgot_pass.putExtra("Action", "Login");
                    startActivityForResult(forgot_pass, LOGIN_REQUEST_CODE);
                }
            }
        });

    }

    /**
     * Clears the stored login by passing null and resets the flag; commitNow runs each transaction
     * at once, so the view is rebuilt and populateViews shows "log in" before this method returns.
     */
    private void logout() {
        mDatastore.setLoggedIn(null);
        loggedIn = false;
        // A detach and an attach in one transaction cancel out (fragment 1.3), so each is
        // committed on its own.
        getFragmentManager().beginTransaction().detach(this).commitNow();
        getFragmentManager().beginTransaction().attach(this).commitNow();
    }

    /**
     * The casts require the host activity to be MainActivity; any other host throws
     * ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideToolbar(View.VISIBLE);
        ((MainActivity) getActivity()).setToolbarTitle("Settings");
    }

    /**
     * The request code is not examined, so a RESULT_OK from the password page, the invite or the
     * login page all trigger the same reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Reload the fragment so the views reflect the new login state
        if (resultCode == Activity.RESULT_OK) {
            getFragmentManager().beginTransaction().detach(this).commitNow();
            getFragmentManager().beginTransaction().attach(this).commitNow();
        }
    }

}
