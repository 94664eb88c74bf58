package com.ixdenia.android.apis;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdenia.android.constant.Constants;
import com.ixdenia.android.model.Model_AllMinistries;
import com.ixdenia.android.model.Model_AllPass_SignIn;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_LiveSchedule;
import com.ixdenia.android.model.Model_Playlist_ListEpisodes;
import com.ixdenia.android.model.Model_Search;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_ShowIndividual_Full;
import com.ixdenia.android.model.Model_Shows;
import com.ixdenia.android.model.Model_Trending;
import com.ixdenia.android.model.Model_Trending_Individual;
import com.ixdenia.android.model.Model_Trending_Tags;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.model.Model_UserFollowedShows_OtherSites;
import com.ixdenia.android.model.Model_UserInfo;
import com.ixdenia.android.model.Model_UserNotification;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends one request for an endpoint list: index 0 is a URL template with its %s left unfilled, the
 * rest are the values. The endpoint is picked by the template's path and query, whatever host the
 * caller wrote; the request goes to the content API or the sign-in service named by the settings
 * below. Data endpoints return their parsed models (one element for an object, one per item for an
 * array, an empty list on failure); action endpoints return Constants.API_SUCCESS_RESPONSE or
 * API_FAILED_RESPONSE; the sign-in JWT call returns the JWT, or an empty list on rejection.
 */
public class AppApi {

    /** System properties naming the servers; each defaults to the host Constants names. */
    public static final String API_URL_SETTING = "ixdenia.api.url";
    public static final String PASS_URL_SETTING = "ixdenia.pass.url";

    private static final String TAG = "AppApi";
    private static final Pattern HOST = Pattern.compile("^(https?://[^/]+)(/.*)$");
    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    private static final Gson GSON = new Gson();

    private enum Kind { OBJECT, ARRAY, ACTION, JWT }

    private static class Endpoint {
        final String method;
        final boolean pass;
        final int tokenIndex;
        final Kind kind;
        final Class<?> model;
        final String[] bodyKeys;

        Endpoint(String method, boolean pass, int tokenIndex, Kind kind, Class<?> model, String... bodyKeys) {
            this.method = method;
            this.pass = pass;
            this.tokenIndex = tokenIndex;
            this.kind = kind;
            this.model = model;
            this.bodyKeys = bodyKeys;
        }
    }

    private static void add(String template, String method, int tokenIndex, Kind kind, Class<?> model, String... bodyKeys) {
        ENDPOINTS.put(path(template), new Endpoint(method, template.startsWith(base(Constants.ALL_PASS_SIGN_IN_JWT)), tokenIndex, kind, model, bodyKeys));
    }

    static {
        add(Constants.ALL_MINISTRIES, "GET", -1, Kind.ARRAY, Model_AllMinistries.class);
        add(Constants.LIVE_SCHEDULE, "GET", -1, Kind.OBJECT, Model_LiveSchedule.class);
        add(Constants.ALL_TAGS, "GET", -1, Kind.ARRAY, Model_Trending_Tags.class);
        add(Constants.ALL_SHOW_TAGS, "GET", -1, Kind.ARRAY, Model_Trending_Tags.class);
        add(Constants.TRENDING_TAGS, "GET", -1, Kind.OBJECT, Model_Trending.class);
        add(Constants.INDIVIDUAL_TAG, "GET", -1, Kind.OBJECT, Model_Trending_Individual.class);
        add(Constants.INDIVIDUAL_SHOW_TAG, "GET", -1, Kind.OBJECT, Model_Trending_Individual.class);
        add(Constants.SEARCH, "GET", -1, Kind.OBJECT, Model_Search.class);
        add(Constants.SHOW_INDIVIDUAL, "GET", -1, Kind.OBJECT, Model_ShowIndividual.class);
        add(Constants.EPISODE_INDIVIDUAL, "GET", -1, Kind.OBJECT, Model_EpisodeIndividual.class);
        add(Constants.SHOW_FULL_EPISODES, "GET", -1, Kind.ARRAY, Model_ShowIndividual_Full.class);
        add(Constants.PLAYLIST_EPISODES, "GET", 1, Kind.ARRAY, Model_Playlist_ListEpisodes.class);
        add(Constants.PLAYLIST_REMOVE, "DELETE", 1, Kind.ACTION, null);
        add(Constants.PLAYLIST_ADD, "POST", 1, Kind.ACTION, null, "episodeId", "episodeType");
        add(Constants.USER_NOTIFICATION, "GET", 2, Kind.ARRAY, Model_UserNotification.class);
        add(Constants.UPDATE_TIMESTAMP, "POST", 2, Kind.ACTION, null, "showId");
        add(Constants.GET_USER_INFO, "GET", 1, Kind.OBJECT, Model_UserInfo.class);
        add(Constants.FOLLOW_SHOW, "POST", 1, Kind.ACTION, null, "showId");
        add(Constants.UNFOLLOW_SHOW, "DELETE", 1, Kind.ACTION, null);
        add(Constants.SHOWS_PRIMARY_URL, "GET", -1, Kind.ARRAY, Model_Shows.class);
        add(Constants.SHOWS_USER_FOLLOWS, "GET", 1, Kind.ARRAY, Model_UserFollowedShows.class);
        add(Constants.SHOWS_USER_FOLLOWS_OTHERSITES, "GET", 1, Kind.OBJECT, Model_UserFollowedShows_OtherSites.class);
        add(Constants.STREAM_HIT, "POST", -1, Kind.ACTION, null, "episodeId", "episodeType");
        add(Constants.STREAM_HIT_LIVE, "POST", -1, Kind.ACTION, null, "liveStreamId");
        add(Constants.ALL_PASS_SIGN_IN_JWT, "POST", -1, Kind.JWT, null, "email", "password");
        add(Constants.ALL_PASS_SIGN_IN, "GET", -1, Kind.OBJECT, Model_AllPass_SignIn.class);
    }

    private static String base(String url) {
        Matcher m = HOST.matcher(url);
        return m.matches() ? m.group(1) : "";
    }

    private static String path(String url) {
        Matcher m = HOST.matcher(url);
        return m.matches() ? m.group(2) : url;
    }

    public ArrayList endPointToHit(Context context, ArrayList endpoint_data) {
        ArrayList<Object> result = new ArrayList<>();
        String template = String.valueOf(endpoint_data.get(0));
        Endpoint endpoint = ENDPOINTS.get(path(template));
        if (endpoint == null) {
            Log.e(TAG, "No endpoint for " + template);
            return result;
        }

        String token = null;
        List<String> values = new ArrayList<>();
        for (int i = 1; i < endpoint_data.size(); i++) {
            if (i == endpoint.tokenIndex) {
                token = String.valueOf(endpoint_data.get(i));
            } else {
                values.add(String.valueOf(endpoint_data.get(i)));
            }
        }

        String[] parts = path(template).split("%s", -1);
        StringBuilder url = new StringBuilder(endpoint.pass
                ? System.getProperty(PASS_URL_SETTING, base(Constants.ALL_PASS_SIGN_IN_JWT))
                : System.getProperty(API_URL_SETTING, base(Constants.ALL_MINISTRIES)));
        url.append(parts[0]);
        int next = 0;
        try {
            for (int i = 1; i < parts.length; i++) {
                url.append(URLEncoder.encode(next < values.size() ? values.get(next) : "", "UTF-8").replace("+", "%20")).append(parts[i]);
                next++;
            }
            JsonObject body = null;
            if (endpoint.bodyKeys.length > 0) {
                body = new JsonObject();
                for (String key : endpoint.bodyKeys) {
                    body.addProperty(key, next < values.size() ? values.get(next) : null);
                    next++;
                }
            }
            return parse(endpoint, request(endpoint.method, url.toString(), token, body), result);
        } catch (IOException e) {
            Log.e(TAG, endpoint.method + " " + url + " failed", e);
        } catch (RuntimeException e) {
            Log.e(TAG, "Unreadable response from " + url, e);
        }
        if (endpoint.kind == Kind.ACTION) {
            result.add(Constants.API_FAILED_RESPONSE);
        }
        return result;
    }

    private static ArrayList<Object> parse(Endpoint endpoint, String response, ArrayList<Object> result) {
        if (endpoint.kind == Kind.ACTION) {
            result.add(response == null ? Constants.API_FAILED_RESPONSE : Constants.API_SUCCESS_RESPONSE);
        } else if (response != null) {
            JsonElement json = JsonParser.parseString(response);
            if (endpoint.kind == Kind.JWT) {
                result.add(json.getAsJsonObject().get("jwt").getAsString());
            } else if (endpoint.kind == Kind.ARRAY) {
                for (JsonElement item : json.getAsJsonArray()) {
                    result.add(GSON.fromJson(item, endpoint.model));
                }
            } else {
                result.add(GSON.fromJson(json, endpoint.model));
            }
        }
        return result;
    }

    /** Returns the response body, or null when the server answers with an error status. */
    private static String request(String method, String url, String token, JsonObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty(Constants.AUTHORIZATION, token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, method + " " + url + " answered " + code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
