/*
 * Builds fragment views in code: an inflated header, a row of icon-and-label bottom navigation
 * items, horizontal, vertical and grid RecyclerViews, an expandable list, a tab strip bound to a
 * ViewPager, and a search field. The list builders follow one pattern. Each starts an AppAsync
 * task with a source list, and when the task's listener reports a result it appends the returned
 * items to the caller's model list, then refreshes or attaches the adapter. For that refresh to
 * show the new items, the adapter has to read from the same model list. The header builder also
 * keeps two fonts in public fields, and the navigation builder keeps its row in a public field, so
 * each later call overwrites them.
 */
package com.ixdenia.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;

import java.util.ArrayList;

public class FragmentConfiguration {

    /**
     * Loaded from assets by onCreateHeaderView; they stay null until that method runs, and each
     * call replaces them.
     */
    public Typeface medium_font, bold_font;
    /**
     * Row built by the latest onCreateBottomNavigation call; each call replaces it with a new
     * LinearLayout.
     */
    public LinearLayout container;

    /**
     * Inflates the header without a parent, so the caller must attach it. Only when showHeader is
     * true is the container made visible and given the text of the first element; in that case
     * headerArray needs at least one element, or get(0) throws. When showHeader is false, the
     * container keeps whatever visibility the layout gives it, and a null showHeader throws on
     * unboxing.
     */
    public View onCreateHeaderView(Context context, ArrayList headerArray,
                                   Boolean showHeader) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.fragment_config_header, null, false);

         LinearLayout header_container = headerView.findViewById(R.id.header_container);

         TextView header = headerView.findViewById(R.id.header_tv);

         // Fonts are read from assets on every call. The header text is not set to them here; they
         // are only left in the public fields for callers.
         medium_font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
         bold_font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");

         if(showHeader){
         header_container.setVisibility(View.VISIBLE);
         header.setText(headerArray.get(0).toString());
         }

         return headerView;
    }

    /**
     * Builds one vertical item per entry of ic_drawable, with an image button above a centred 12sp
     * label, and places the items side by side. ic_string needs at least as many entries as
     * ic_drawable, or get(i) throws. An empty ic_drawable yields a row with no children.
     */
    public View onCreateBottomNavigation(Context context, ArrayList<Integer> ic_drawable,
                                         ArrayList<String> ic_string, Integer height) {

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < ic_drawable.size(); i++) {

            LinearLayout bottom_nav_container = new LinearLayout(context);
            bottom_nav_container.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 makes every item take an equal share of the row: with four
            // icons, each gets a quarter of the width.
            LinearLayout.LayoutParams container_params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            container_params.setMargins(0,0,0,0);
            bottom_nav_container.setLayoutParams(container_params);

            AppCompatImageButton bottom_nav_ic = new AppCompatImageButton(context);
            LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            bottom_nav_ic.setImageResource(ic_drawable.get(i).intValue());
            // A transparent background replaces the default button background, so only the icon is
            // drawn.
            bottom_nav_ic.setBackgroundResource(R.color.transparent);
            bottom_nav_ic.setLayoutParams(icon_params);

            TextView bottom_nav_tv = new TextView(context);
            LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            bottom_nav_tv.setGravity(Gravity.CENTER);
            bottom_nav_tv.setTextSize(12);
            bottom_nav_tv.setLayoutParams(text_params);
            bottom_nav_tv.setText(ic_string.get(i));
            // Each label's view id is its index (0, 1, 2, ...), which lets a caller find a label
            // with findViewById on the returned container.
            bottom_nav_tv.setId(i);

            bottom_nav_container.addView(bottom_nav_ic);
            bottom_nav_container.addView(bottom_nav_tv);

            container.addView(bottom_nav_container);
        }
        return container;
    }

    /**
     * The adapter is attached at once, and items arrive later. The source list goes to AppAsync,
     * and its listener appends the result to model_arraylist and calls notifyDataSetChanged. Until
     * then the list shows whatever model_arraylist already holds.
     */
    public RecyclerView onCreateHorizontalRecycleView(Context context, ArrayList model_horizontal_thumbnail_top_contents, ArrayList model_arraylist, RecyclerView.Adapter adapter) {

        RecyclerView horizontal_recyclerView = new RecyclerView(context);
        // Nested scrolling is off, so the list does not take part in a parent's nested scroll.
        horizontal_recyclerView.setNestedScrollingEnabled(false);
        // Tells RecyclerView that adapter changes never change the view's own size, so item
        // updates do not trigger a relayout of the view itself.
        horizontal_recyclerView.setHasFixedSize(true);
        horizontal_recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        horizontal_recyclerView.setAdapter(adapter);

        AppAsync asyncTask = new AppAsync(context, model_horizontal_thumbnail_top_contents);
        asyncTask.execute();
        asyncTask.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList arrayList) {
                // Items are appended, not replaced, so building this view twice with the same
                // model list doubles its contents.
                model_arraylist.addAll(arrayList);
                adapter.notifyDataSetChanged();
            }
        });
        return horizontal_recyclerView;
    }

    /**
     * Same setup and loading as onCreateHorizontalRecycleView, except that the adapter is attached
     * after the task has been started.
     */
    public RecyclerView onCreateAutoScrollHorizontalRecycleView (Context context, ArrayList model_horizontal_thumbnail_top_contents, ArrayList model_arraylist, RecyclerView.Adapter adapter){

        RecyclerView autoScroll_horizontal_recyclerView = new RecyclerView(context);
        autoScroll_horizontal_recyclerView.setNestedScrollingEnabled(false);
        autoScroll_horizontal_recyclerView.setHasFixedSize(true);
        autoScroll_horizontal_recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        AppAsync asyncTask = new AppAsync(context, model_horizontal_thumbnail_top_contents);
        asyncTask.execute();
        asyncTask.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList arrayList) {
                model_arraylist.addAll(arrayList);
                adapter.notifyDataSetChanged();
            }
        });

        autoScroll_horizontal_recyclerView.setAdapter(adapter);
        return autoScroll_horizontal_recyclerView;
    }

    /**
     * Vertical linear list without setHasFixedSize, so item changes may resize the view itself.
     * Data loading works the same way as in the horizontal builders.
     */
    public RecyclerView onCreateVerticalRecycleView(Context context, ArrayList model_vertical_top_contents, ArrayList model_arraylist, RecyclerView.Adapter adapter) {

        RecyclerView vertical_recyclerView = new RecyclerView(context);
        vertical_recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        vertical_recyclerView.setLayoutManager(layoutManager);

        vertical_recyclerView.setAdapter(adapter);

        AppAsync asyncTask = new AppAsync(context, model_vertical_top_contents);
        asyncTask.execute();
        asyncTask.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList arrayList) {
                model_arraylist.addAll(arrayList);
                adapter.notifyDataSetChanged();
            }
        });

        return vertical_recyclerView;
    }

    /**
     * Grid with span_count columns; for example, 3 places items in rows of three. Unlike the other
     * lists, the adapter is attached only inside the listener, after the items have been appended,
     * so the grid stays empty until the task reports. A null span_count throws on unboxing.
     */
    public RecyclerView onCreateVerticalGridRecycleView(Context context, ArrayList model_vertical_grid_top_contents, ArrayList model_arraylist, RecyclerView.Adapter adapter, Integer span_count) {

        final RecyclerView vert_grid_recyclerView = new RecyclerView(context);
        vert_grid_recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager manager = new GridLayoutManager(context, span_count);
        vert_grid_recyclerView.setLayoutManager(manager);

        AppAsync asyncTask = new AppAsync(context, model_vertical_grid_top_contents);
        asyncTask.execute();
        asyncTask.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList arrayList) {
                model_arraylist.addAll(arrayList);
                vert_grid_recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
        return vert_grid_recyclerView;
    }

    /**
     * Configures an existing ExpandableListView instead of creating one. The group indicator, the
     * divider drawable and the divider height in pixels are applied at once. The adapter is
     * attached only after the task's items have been appended to model_arraylist, and setAdapter
     * makes the list read the adapter afresh, so no notify call is made.
     */
    public ExpandableListView onCreateExpandableListView(final ExpandableListView expandableListView, Context context, ArrayList model_expandable_list_data, ArrayList model_arraylist, Drawable background_indicator, Drawable divider, Integer divider_height, ExpandableListAdapter adapter){

        //For Expandable ListView
        expandableListView.setGroupIndicator(background_indicator);
        expandableListView.setDivider(divider);
        expandableListView.setDividerHeight(divider_height);

        AppAsync asyncTask = new AppAsync(context, model_expandable_list_data);
        asyncTask.execute();
        asyncTask.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList arrayList) {
                model_arraylist.addAll(arrayList);
                expandableListView.setAdapter(adapter);
            }
        });
        return expandableListView;
    }

    /**
     * Returns a new ViewPager with no adapter set.
     */
    public ViewPager onCreateViewPager(Context context, ArrayList viewPagerTitles, ArrayList<Fragment> viewPagerFragmentList) {

        return new ViewPager(context);
    }

    /**
     * Creates its own ViewPager, binds the adapter to it and links the tabs, so the tab count
     * comes from the adapter's pages. Only the TabLayout is returned; the pager is not added to
     * any layout here.
     */
    public TabLayout onCreateTabs(Context context, ArrayList<String> listTabTitle, PagerAdapter pagerAdapter){

        TabLayout tabLayout = new TabLayout(context);

        ViewPager pager = new ViewPager(context);

        // GRAVITY_FILL makes the tabs share the available width when the layout is in fixed mode.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        pager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs, one per adapter page, and takes their text from
        // the adapter's page titles; the loop below then overwrites that text.
        tabLayout.setupWithViewPager(pager);
        // The adapter gives one tab per page; listTabTitle needs a title for each, or get(i) throws.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(listTabTitle.get(i));
        }

        return tabLayout;
    }

    /**
     * Opens the field already expanded, with a "Search" hint. clearFocus runs before
     * requestFocusFromTouch, so the later focus request is the one that stands.
     */
    public SearchView onCreateSearchView(Context context){
        final SearchView searchView;

        searchView = new SearchView(context);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search");
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.requestFocusFromTouch();

        return searchView;
    }
}
