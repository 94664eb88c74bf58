/*
 * Builds the user's profile screen. Each time the view is created it logs a view event to Firebase
 * Analytics and to the Facebook app-events logger. It then either fills three horizontal lists
 * from the server or shows a login prompt instead. For a logged-in user, three AppAsync requests
 * run in order: other sites, then followed shows, then playlist episodes. Each request starts from
 * the previous one's completion callback, so the three lists get their adapters together at the
 * end. After a login returns RESULT_OK, onActivityResult rebuilds the view so the same instance
 * runs onCreateView again with the new login state.
 */
package com.ixdenia.mobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_Playlist_ListEpisodes;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.model.Model_UserFollowedShows_OtherSites;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.mobile.adapter.Me_Following_Adapter;
import com.ixdenia.mobile.adapter.Me_Oneplace_Adapter;
import com.ixdenia.mobile.adapter.Me_Playlist_Adapter;

import java.util.ArrayList;

public class Me_Fragment extends Fragment {
    /**
     * Reset and given the single entry "Login Required" only on the logged-out path.
     */
    private ArrayList<String> headers = new ArrayList<>();
    /**
     * Each of these three lists is the argument to one AppAsync request, with the endpoint at
     * index 0 and the user's token at index 1.
     */
    private ArrayList<String> other_sites_endpoint_data = new ArrayList<>();
    private ArrayList<String> followed_shows_endpoint_data = new ArrayList<>();
    private ArrayList<String> playlist_endpoint_data = new ArrayList<>();

    private RecyclerView oneplace_horiz_recycleView, following_horiz_recycleView, playlist_horiz_recycleView;
    /**
     * Results of the three requests; each callback appends to its list, and the list itself, not a
     * copy, is handed to the adapter.
     */
    private ArrayList<Model_UserFollowedShows> user_followed_shows_arraylist = new ArrayList<>();
    private ArrayList<Model_UserFollowedShows_OtherSites> user_followed_shows_othersites_arraylist = new ArrayList<>();
    private ArrayList<Model_Playlist_ListEpisodes> playlist_episodes_arraylist = new ArrayList<>();

    /**
     * Ties the login WebViewActivity launch to the reload check in onActivityResult; any other
     * request code is ignored there.
     */
    private static int LOGIN_AND_RELOAD_REQUEST_CODE = 2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LSDatastore lsDatastore=new LSDatastore(getActivity()); // create datastore instance

         //Firebase
        FirebaseAnalytics fAnalytics=FirebaseAnalytics.getInstance(getActivity());
        Bundle fBundle=new Bundle();
        fBundle.clear();
        // One event is logged per view build, so a reload after login counts as a second profile
        // view.
        fBundle.putInt("my_profile_view",1);
        fAnalytics.logEvent("My_Profile_View",fBundle);

        //Facebook
        AppEventsLogger fbLogger=AppEventsLogger.newLogger(getActivity());
        Bundle fbBundle=new Bundle();
        fbBundle.clear();
        fbBundle.putInt("my_profile_view",1);
        fbLogger.logEvent("My Profile View",fbBundle);

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view=inflater.inflate(R.layout.profile_fragment,container,false);

        // The scroll view holds the logged-in content, and emptyContainer is the login prompt that
        // replaces it when no one is logged in.
        NestedScrollView nestedScrollView=view.findViewById(R.id.root_nested_scroll_view);
        LinearLayout profile_container=nestedScrollView.findViewById(R.id.profile_container);
        LinearLayout emptyContainer=view.findViewById(R.id.login_linearlyt);
        Button emptyLogin=emptyContainer.findViewById(R.id.empty_loginBTN);

        // setup horizontal recyclerview
        following_horiz_recycleView=profile_container.findViewById(R.id.following_list);
        playlist_horiz_recycleView=profile_container.findViewById(R.id.playlist_list);
        oneplace_horiz_recycleView=profile_container.findViewById(R.id.oneplace_list);
        following_horiz_recycleView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false)); // following
        playlist_horiz_recycleView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false)); // playlist
        oneplace_horiz_recycleView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false)); // oneplace

        // With nested scrolling off, vertical drags go to the outer NestedScrollView while these
        // lists only scroll sideways.
        following_horiz_recycleView.setNestedScrollingEnabled(false);
        playlist_horiz_recycleView.setNestedScrollingEnabled(false);
        oneplace_horiz_recycleView.setNestedScrollingEnabled(false);

        // wipe arraylists before new values are set    ***** important
        user_followed_shows_arraylist.clear();
        // A reload calls onCreateView again on this same instance. Without these clears, each
        // result list would hold old and new items, and each endpoint list would carry two
        // endpoint/token pairs instead of one.
        user_followed_shows_othersites_arraylist.clear();
        playlist_episodes_arraylist.clear();
        other_sites_endpoint_data.clear();
        followed_shows_endpoint_data.clear();
        playlist_endpoint_data.clear();

        // Login state is read once per view build, and the chosen branch stays until the next
        // rebuild.
        if (lsDatastore.isLoggedIn()) {
            // retrieve user shows from other sites
            other_sites_endpoint_data.add("https://api.media-platform.example//users/shows-on-other-sites"); // add endpoint
            other_sites_endpoint_data.add(lsDatastore.getToken()); // add token
            // retrieve data for the shows which the user currently follows
            followed_shows_endpoint_data.add("https://api.media-platform.example/users/shows"); // endpoint
            followed_shows_endpoint_data.add(lsDatastore.getToken()); // add token
            // retrieve user playlist episodes
            playlist_endpoint_data.add("https://api.media-platform.example/users/playlist-episodes"); // endpoint
            playlist_endpoint_data.add(lsDatastore.getToken()); // add token

            // First link of the chain. If any request in it never reports back, the later requests
            // never start and no adapter is set.
            AppAsync appAsync = new AppAsync(getActivity(), other_sites_endpoint_data);
            appAsync.execute();
            appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                @Override
                public void onPostExecuteConcluded(String result, ArrayList data) {
                    // populate user_followed_shows_othersites_arraylist after async is complete
                    user_followed_shows_othersites_arraylist.addAll(data);

                    // retrieve user followed shows
                    AppAsync appAsync = new AppAsync(getActivity(), followed_shows_endpoint_data);
                    appAsync.execute();
                    appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList data) {
                            // Each callback appends its result before starting the next request,
                            // so all three lists are complete by the time the innermost callback
                            // runs.
                            user_followed_shows_arraylist.addAll(data);

                            // retrieve user playlist episodes
                            AppAsync appAsync = new AppAsync(getActivity(), playlist_endpoint_data);
                            appAsync.execute();
                            appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                                @Override
                                public void onPostExecuteConcluded(String result, ArrayList data) {
                                    // Adapters are attached only here, so until the third request
                                    // returns all three lists stay empty on screen.
                                    playlist_episodes_arraylist.addAll(data);

                                    // setup list adapter
                                    oneplace_horiz_recycleView.setAdapter(new Me_Oneplace_Adapter(getActivity(), user_followed_shows_othersites_arraylist, R.layout.design_misc_card_circle));
                                    following_horiz_recycleView.setAdapter(new Me_Following_Adapter(getActivity(), user_followed_shows_arraylist, R.layout.design_small_card));
                                    playlist_horiz_recycleView.setAdapter(new Me_Playlist_Adapter(getActivity(), playlist_episodes_arraylist, R.layout.profile_fragment_playlist_listitem));
                                }
                            });
                        }
                    });
                }
            });
        }else{
            // Logged-out path: the profile content is hidden and the login prompt takes its place.
            nestedScrollView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            headers.clear();
            headers.add("Login Required");

            emptyLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started for a result, so that a RESULT_OK return with
                    // LOGIN_AND_RELOAD_REQUEST_CODE triggers the rebuild in onActivityResult.
                    Intent loginIntent=new Intent(getActivity(),WebViewActivity.class);
                    loginIntent.putExtra("URL",getString(R.string.forgot_pass_url));
                    loginIntent.putExtra("Action","Login and Reload");
                    loginIntent.putExtra("Tag","Profile Fragment");
                    startActivityForResult(loginIntent,LOGIN_AND_RELOAD_REQUEST_CODE);
                }
            });
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every return to this screen, so the title follows the current login state even
     * without a rebuild. The casts require the host to be MainActivity. For example, a stored
     * first name X gives the title "X's Channel".
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).hideToolbar(View.VISIBLE);

        LSDatastore lsDatastore=new LSDatastore(getActivity()); // create datastore instance
        if(lsDatastore.isLoggedIn()){
            ((MainActivity)getActivity()).setToolbarTitle(lsDatastore.getFirstName()+"'s Channel");
        }else{
            ((MainActivity)getActivity()).setToolbarTitle("Your Channel");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Other request codes and non-OK results are ignored. Detaching and attaching rebuilds the
        // view through onCreateView; they run as two transactions, because in one the fragment
        // library skips the rebuild.
        if (requestCode == LOGIN_AND_RELOAD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // reload the fragment
            getFragmentManager().beginTransaction()
                    .detach(Me_Fragment.this)
                    .commitNow();
            // commitNow applies the detach before returning, so this attach starts from a fully
            // detached fragment and recreates the view.
            getFragmentManager().beginTransaction()
                    .attach(Me_Fragment.this)
                    .commitNow();
        }
    }

}
