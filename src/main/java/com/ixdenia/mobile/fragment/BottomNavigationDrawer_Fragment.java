/*
 * Builds a bottom-sheet navigation menu whose items replace the activity's content container with
 * the matching screen. When the view is created, it puts the signed-in user's first name on the
 * channel item and marks the message item with a dot when there are unread messages, both read
 * from LSDatastore. Each selection commits a fragment transaction onto the back stack and then
 * closes the sheet.
 */
package com.ixdenia.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;
import com.ixdenia.android.R;
import com.ixdenia.android.util.LSDatastore;

public class BottomNavigationDrawer_Fragment extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_navigation_bottomsheet, container, false);

        LSDatastore lsDatastore;
        lsDatastore = new LSDatastore(getActivity());


        NavigationView navigationView = (NavigationView) contentView.findViewById(R.id.navigation_view);
        Menu menuNav = navigationView.getMenu();
        MenuItem channelItem = menuNav.findItem(R.id.menu_meBTN);
        // Signed out, the item keeps its title from the menu resource; signed in, a first name "A"
        // gives "A's Channel".
        if (lsDatastore.isLoggedIn()) {
            channelItem.setTitle(lsDatastore.getFirstName() + "'s Channel");
        }

        MenuItem messageItem = menuNav.findItem(R.id.menu_messagecenterBTN);

        System.out.println("Unread Messages " + lsDatastore.getUnreadMessageCount());

        // The count is boxed and may be null; the null test comes first so the comparison never
        // unboxes null. Null or zero removes the icon.
        if (lsDatastore.getUnreadMessageCount() != null && lsDatastore.getUnreadMessageCount() > 0) {
            messageItem.setIcon(R.drawable.notification_dot);
        } else {
            messageItem.setIcon(null);
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each case replaces R.id.content and pushes the transaction under the same name
                // as its tag, so Back returns to the previous screen; the channel item uses the
                // name "Profile Fragment".
                switch (item.getItemId()) {

                    case R.id.menu_homeBTN:
                        Home_Fragment homeFragment = new Home_Fragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, homeFragment, "Home Fragment").addToBackStack("Home Fragment").commit();
                        // Closed after the commit so the sheet does not stay over the new screen.
                        dismiss();
                        return true;

                    case R.id.menu_liveBTN:
                        Live_Fragment liveFragment = new Live_Fragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, liveFragment, "Live Fragment").addToBackStack("Live Fragment").commit();
                        dismiss();
                        return true;

                    case R.id.menu_trendingBTN:
                        Trending_Fragment trendingFragment = new Trending_Fragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, trendingFragment, "Trending Fragment").addToBackStack("Trending Fragment").commit();
                        dismiss();
                        return true;

                    case R.id.menu_meBTN:
                        Me_Fragment meFragment = new Me_Fragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, meFragment, "Profile Fragment").addToBackStack("Profile Fragment").commit();
                        dismiss();
                        return true;

                    case R.id.menu_messagecenterBTN:
                        MessageCenter_Fragment messageCenterFragment = new MessageCenter_Fragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, messageCenterFragment, "Message Center Fragment").addToBackStack("Message Center Fragment").commit();
                        dismiss();
                        return true;

                    default:
                        // Unknown items are reported as not handled and leave the sheet open.
                        return false;
                }
            }
        });

        return contentView;
    }

}
