/*
 * Holds shared constants: labels for screens, names of login flows with their request codes, the
 * Authorization header name, and the endpoint URLs of the broadcast API and the pass sign-in
 * service. URLs containing %s are templates for String.format, which fills placeholders in order,
 * so arguments must follow the order each template lists.
 */
package com.ixdenia.android.constant;

public class Constants {

    public static final String API_SUCCESS_RESPONSE = "Success: ";
    public static final String API_FAILED_RESPONSE = "Failed: Unable to complete action";

    // Fragment Strings
    public static final String HOME_FRAGMENT = "Home Fragment";
    public static final String LIVE_FRAGMENT = "Live Fragment";
    public static final String TRENDING_FRAGMENT = "Trending Fragment";
    public static final String SEARCH_FRAGMENT = "Search Fragment";
    public static final String MESSAGE_CENTER_FRAGMENT = "Message Center Fragment";
    public static final String LOGIN_FRAGMENT = "Login Fragment";
    public static final String SETTINGS_FRAGMENT = "Settings Fragment";
    public static final String MINISTRY_FRAGMENT = "Ministry Fragment";

    public static final String PROFILE_FRAGMENT = "Profile Fragment";

    public static final String MINISTRY_ARCHIVES_FRAGMENT = "Ministry Archives Fragment";

    public static final String LOGIN = "Login";
    public static final String LOGIN_AND_RELOAD = "Login and Reload";
    /**
     * The request codes 11, 12 and 13 must stay distinct so each login flow can be told apart by
     * its code.
     */
    public static final int LOGIN_AND_RELOAD_REQUEST_CODE = 12;
    public static final String LOGIN_FOLLOW_AND_RELOAD = "Login Follow and Reload";
    public static final int LOGIN_FOLLOW_AND_RELOAD_REQUEST_CODE = 13;
    public static final String LOGIN_AND_FOLLOW = "Login and Follow";
    public static final int LOGIN_FOLLOW_REQUEST_CODE = 11;
    public static final String LOGIN_ADD_TO_PLAYLIST = "Login Add to Playlist";


    /**
     * This is the HTTP header name, not its value.
     */
    public static final String AUTHORIZATION = "Authorization";

    public static final String ALL_MINISTRIES = "https://api.broadcast.example/all-ministries";

    public static final String LIVE_SCHEDULE = "https://api.broadcast.example/live-schedule";

    public static final String ALL_TAGS = "https://api.broadcast.example/trending/tags";
    public static final String ALL_SHOW_TAGS = "https://api.broadcast.example/shows/%s/tags";

    /**
     * Page size comes first, then the zero-based page number; format(TRENDING_TAGS, 20, 0) asks
     * for the first page of 20.
     */
    public static final String TRENDING_TAGS = "https://api.broadcast.example/trending/?pageSize=%s&zeroBasedPageNumber=%s";

    /**
     * The arguments are the tag segment, then page size, then page number.
     */
    public static final String INDIVIDUAL_TAG = "https://api.broadcast.example/trending/tags/%s?pageSize=%s&zeroBasedPageNumber=%s";
    /**
     * There are four placeholders: two path segments after /tags/, then page size and page number.
     */
    public static final String INDIVIDUAL_SHOW_TAG = "https://api.broadcast.example/trending/tags/%s/%s?pageSize=%s&zeroBasedPageNumber=%s";
    /**
     * String.format does not URL-encode, so a query with spaces or & must be encoded before it is
     * inserted.
     */
    public static final String SEARCH = "https://api.broadcast.example/search/?q=%s";

    /**
     * The second placeholder is the UTC offset in hours; -5 gives utcOffsetHours=-5.
     */
    public static final String SHOW_INDIVIDUAL = "https://api.broadcast.example/v2/shows/%s?utcOffsetHours=%s";
    public static final String EPISODE_INDIVIDUAL = "https://api.broadcast.example/v2/episodes/%s";

    /**
     * Unlike the trending templates, the page number comes before the page size here, so the
     * arguments are show, page, size.
     */
    public static final String SHOW_FULL_EPISODES = "https://api.broadcast.example/shows/%s/full-episodes?zeroBasedPageNumber=%s&pageSize=%s";

    public static final String PLAYLIST_EPISODES = "https://api.broadcast.example/users/playlist-episodes";
    /**
     * %s becomes the last path segment; PLAYLIST_ADD uses the same path without it.
     */
    public static final String PLAYLIST_REMOVE = "https://api.broadcast.example/users/playlist-episode/%s";
    public static final String PLAYLIST_ADD = "https://api.broadcast.example/users/playlist-episode";

    public static final String USER_NOTIFICATION = "https://api.broadcast.example/users/notification";

    public static final String UPDATE_TIMESTAMP = "https://api.broadcast.example/users/show-activity-timestamp";
    public static final String GET_USER_INFO = "https://api.broadcast.example/users";

    public static final String FOLLOW_SHOW = "https://api.broadcast.example/users/follow-show";
    /**
     * This is the FOLLOW_SHOW path with one extra segment filled by format.
     */
    public static final String UNFOLLOW_SHOW = "https://api.broadcast.example/users/follow-show/%s";

    public static final String SHOWS_PRIMARY_URL = "https://api.broadcast.example/shows/primary";
    public static final String SHOWS_SECONDARY_URL = "https://api.broadcast.example/shows/secondary";
    public static final String SHOWS_USER_FOLLOWS = "https://api.broadcast.example/users/shows";
    public static final String SHOWS_USER_FOLLOWS_OTHERSITES = "https://api.broadcast.example//users/shows-on-other-sites";

    public static final String STREAM_HIT = "https://api.broadcast.example/analytics/stream-hit";
    public static final String STREAM_HIT_LIVE = "https://api.broadcast.example/analytics/stream-hit-live";

    /**
     * One placeholder is appended after /validate/.
     */
    public static final String DEEPLINK_VALIDATE = "https://api.broadcast.example/deep-links/validate/%s";


    // ALL PASS

    public static final String ALL_PASS_SIGN_UP_JWT = "https://pass.broadcast.example/users/sign-up/jwt";

    public static final String ALL_PASS_SIGN_IN_JWT = "https://pass.broadcast.example/users/sign-in/jwt";

    /**
     * One placeholder is filled into the path after /tokens/.
     */
    public static final String ALL_PASS_SIGN_IN = "https://pass.broadcast.example/users/tokens/%s";

    public static final String ALL_PASS_PROVIDER_SIGN_IN_JWT = "https://pass.broadcast.example/users/sign-in/by-email/jwt";

}
