// Local stand-in for the data behind the broadcaster's content API and sign-in ("pass") service,
// for runs and tests on this machine: the shows, episodes, tags and users of data.json, plus the
// per-user state (follows, playlist, unviewed flags) and stream-hit counters changed while it runs.
package com.ixdenia.stub;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubData {
    public static class Tag { public int tagId; public String title; }
    public static class Offer { public String title, buttonText, description, url; }
    public static class OtherSite { public String title, hostName, url; }
    /** Times come from startsInMinutes (relative to start-up), or laterToday, or dayOffset + hour (local). */
    public static class LiveStream {
        public int liveStreamId, startsInMinutes, durationMinutes, dayOffset, hour;
        public boolean laterToday;
        public String title;
        public transient long start, end;
        public transient Show show;
    }
    public static class Show {
        public int showId;
        public String slug, title, hostName, description, donateUrl, url, podcastUrl;
        public boolean primary, allowContact;
        public Offer offer;
        public OtherSite otherSiteShow;
        public List<LiveStream> liveStreams = new ArrayList<>();
    }
    /** fullSeconds / clipSeconds of 0 mean the episode has no full file / no clip. */
    public static class Episode {
        public int episodeId, showId, fullSeconds, clipSeconds;
        public String title, description, liveDate, shareUrl;
        public boolean requiresRegistration;
        public List<Integer> tags = new ArrayList<>();
        public int durationSeconds() { return fullSeconds > 0 ? fullSeconds : clipSeconds; }
    }
    public static class Follow {
        public int showId; public boolean unviewedContent;
        Follow(int showId, boolean unviewed) { this.showId = showId; this.unviewedContent = unviewed; }
    }
    public static class PlaylistEntry {
        public final int userPlaylistEpisodeId, episodeId; public final String episodeType;
        PlaylistEntry(int id, int episodeId, String type) { userPlaylistEpisodeId = id; this.episodeId = episodeId; episodeType = type; }
    }
    public static class Notification { public String subject, content; public int episodeId; }
    public static class User {
        public int userId, postalCode;
        public String email, password, token, username, firstName, lastName;
        public List<Follow> follows = new ArrayList<>();
        public List<Integer> playlist = new ArrayList<>();          // initial playlist (episode ids)
        public List<Notification> notifications = new ArrayList<>();
        public transient List<PlaylistEntry> entries;
    }

    public List<Tag> tags;
    public List<Show> shows;
    public List<Episode> episodes;
    public List<User> users;
    public transient long startedAt;
    private transient int nextPlaylistId;
    private transient Map<Integer, Integer> streamHits, liveHits;
    private transient Map<String, Integer> streamHitsByType;

    private static StubData shared;

    /** The model both servers use when started without an explicit one. */
    public static synchronized StubData shared() {
        if (shared == null) shared = load();
        return shared;
    }

    /** A fresh copy of data.json with fresh state (times computed from now). */
    public static StubData load() {
        try (Reader in = new InputStreamReader(StubData.class.getResourceAsStream("/com/ixdenia/stub/data.json"), StandardCharsets.UTF_8)) {
            StubData d = new Gson().fromJson(in, StubData.class);
            d.init();
            return d;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read com/ixdenia/stub/data.json from the classpath", e);
        }
    }

    private void init() {
        startedAt = System.currentTimeMillis() / 1000;
        nextPlaylistId = 1001;
        streamHits = new HashMap<>(); liveHits = new HashMap<>(); streamHitsByType = new HashMap<>();
        ZoneId zone = ZoneId.systemDefault();
        long midnight = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toEpochSecond();
        for (Show s : shows) for (LiveStream l : s.liveStreams) {
            l.show = s;
            if (l.laterToday) l.start = startedAt + Math.min(3 * 3600, (midnight - startedAt) / 2);
            else if (l.dayOffset != 0) l.start = LocalDate.now(zone).plusDays(l.dayOffset).atStartOfDay(zone).plusHours(l.hour).toEpochSecond();
            else l.start = startedAt + l.startsInMinutes * 60L;
            l.end = l.start + l.durationMinutes * 60L;
        }
        for (User u : users) {
            u.entries = new ArrayList<>();
            for (int e : u.playlist) u.entries.add(new PlaylistEntry(nextPlaylistId++, e, "full"));
        }
    }

    public synchronized Show show(int id) { for (Show s : shows) if (s.showId == id) return s; return null; }
    public synchronized Episode episode(int id) { for (Episode e : episodes) if (e.episodeId == id) return e; return null; }
    public synchronized Tag tag(int id) { for (Tag t : tags) if (t.tagId == id) return t; return null; }
    public synchronized LiveStream liveStream(int id) {
        for (Show s : shows) for (LiveStream l : s.liveStreams) if (l.liveStreamId == id) return l;
        return null;
    }
    public synchronized User userByToken(String token) {
        for (User u : users) if (token != null && u.token.equals(token)) return u;
        return null;
    }
    public synchronized User userByLogin(String email, String password) {
        for (User u : users) if (email != null && u.email.equalsIgnoreCase(email.trim()) && u.password.equals(password)) return u;
        return null;
    }

    /** Episodes of a show, newest first. */
    public synchronized List<Episode> episodesOf(Show s) {
        List<Episode> out = new ArrayList<>();
        for (Episode e : episodes) if (e.showId == s.showId) out.add(e);
        out.sort((a, b) -> b.liveDate.compareTo(a.liveDate));
        return out;
    }

    public synchronized Follow follow(User u, int showId) {
        for (Follow f : u.follows) if (f.showId == showId) return f;
        return null;
    }
    public synchronized void addFollow(User u, int showId) { if (follow(u, showId) == null) u.follows.add(new Follow(showId, false)); }

    /** Adds an episode to the playlist with a fresh id (a re-add replaces the old entry) and follows its show. */
    public synchronized PlaylistEntry addToPlaylist(User u, int episodeId, String type) {
        Episode e = episode(episodeId);
        if (e != null) addFollow(u, e.showId);
        u.entries.removeIf(p -> p.episodeId == episodeId);
        PlaylistEntry p = new PlaylistEntry(nextPlaylistId++, episodeId, type);
        u.entries.add(p);
        return p;
    }

    public synchronized void countStreamHit(int episodeId, String type) {
        streamHits.merge(episodeId, 1, Integer::sum);
        streamHitsByType.merge(episodeId + "/" + type, 1, Integer::sum);
    }
    public synchronized void countLiveHit(int liveStreamId) { liveHits.merge(liveStreamId, 1, Integer::sum); }
    public synchronized int streamHits(int episodeId) { return streamHits.getOrDefault(episodeId, 0); }
    public synchronized int streamHits(int episodeId, String type) { return streamHitsByType.getOrDefault(episodeId + "/" + type, 0); }
    public synchronized int liveHits(int liveStreamId) { return liveHits.getOrDefault(liveStreamId, 0); }

    /** A JWT-shaped (HS256, key "stub") custom token naming the user; the same for one user all run long. */
    public String jwtFor(User u) {
        String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String payload = b64("{\"iss\":\"pass-stub\",\"sub\":\"user-" + u.userId + "\",\"uid\":\"user-" + u.userId
                + "\",\"email\":\"" + u.email + "\",\"iat\":" + startedAt + ",\"exp\":" + (startedAt + 86400) + "}");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("stub".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8));
            return header + "." + payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(sig);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    public String encryptedUserId(User u) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(("user-" + u.userId).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) sb.append(String.format("%02x", h[i]));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String b64(String s) { return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }
}
