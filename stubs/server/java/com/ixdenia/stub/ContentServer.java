// Local replacement for the broadcaster's content API (api.broadcast.example), for runs and tests
// on this machine. Every answer is computed from data.json and the per-user state in StubData;
// image and media URLs point back at this server (/images/{slug}/{file}.png, /media/...).
package com.ixdenia.stub;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

import com.ixdenia.stub.StubData.Episode;
import com.ixdenia.stub.StubData.Follow;
import com.ixdenia.stub.StubData.LiveStream;
import com.ixdenia.stub.StubData.PlaylistEntry;
import com.ixdenia.stub.StubData.Show;
import com.ixdenia.stub.StubData.Tag;
import com.ixdenia.stub.StubData.User;

public class ContentServer extends StubHttp {
    private static final JsonObject SUCCESS = obj("success", "true");
    private static final byte[] PNG = placeholderPng();

    public static ContentServer start(int port) throws IOException { return start(port, StubData.shared()); }

    public static ContentServer start(int port, StubData data) throws IOException {
        ContentServer s = new ContentServer(data, port);
        s.startServing();
        return s;
    }

    public int streamHits(int episodeId) { return data.streamHits(episodeId); }
    public int streamHits(int episodeId, String type) { return data.streamHits(episodeId, type); }
    public int liveHits(int liveStreamId) { return data.liveHits(liveStreamId); }

    private ContentServer(StubData d, int port) throws IOException {
        super(d, port);
        on("GET", "/all-ministries", r -> map(sorted(d.shows, s -> s.title), this::showBrief));
        on("GET", "/live-schedule", r -> liveSchedule());
        on("GET", "/trending/tags", r -> tagsOf(d.episodes, null));
        on("GET", "/shows/{}/tags", r -> tagsOf(d.episodesOf(show(r, 1)), null));
        on("GET", "/trending", r -> obj("episodes", map(page(r, filter(newest(d.episodes), e -> !e.tags.isEmpty())),
                e -> trendingEpisode(e, d.tag(e.tags.get(0)))), "tags", tagsOf(d.episodes, null)));
        on("GET", "/trending/tags/{}", r -> trendingTag(r, tag(r, 1), null));
        on("GET", "/trending/tags/{}/{}", r -> trendingTag(r, tag(r, 1), show(r, 2)));
        on("GET", "/search", this::search);
        on("GET", "/v2/shows/{}", r -> showIndividual(show(r, 1)));
        on("GET", "/v2/episodes/{}", r -> episodeIndividual(episode(r, 1)));
        on("GET", "/shows/{}/full-episodes", r -> map(page(r, filter(d.episodesOf(show(r, 1)), e -> e.fullSeconds > 0)), this::fullEpisode));
        on("GET", "/shows/primary", r -> map(filter(d.shows, s -> s.primary), this::primaryShow));
        on("GET", "/users", r -> { User u = user(r); return obj("emailAddress", u.email, "firstName", u.firstName, "lastName", u.lastName); });
        on("GET", "/users/shows", r -> map(user(r).follows, this::followedShow));
        on("GET", "/users/shows-on-other-sites", r -> obj("oneplaceShows", map(filter(user(r).follows,
                f -> d.show(f.showId).otherSiteShow != null), f -> otherSite(d.show(f.showId)))));
        on("GET", "/users/playlist-episodes", r -> map(user(r).entries, this::playlistEpisode));
        on("GET", "/users/notification", r -> map(user(r).notifications, n -> obj("subject", n.subject,
                "imageUrl", episodeImage(d.episode(n.episodeId)), "content", n.content, "episodeId", n.episodeId)));
        on("POST", "/users/follow-show", r -> { User u = user(r); d.addFollow(u, showField(r).showId); return SUCCESS; });
        on("DELETE", "/users/follow-show/{}", r -> { User u = user(r); int id = show(r, 1).showId; u.follows.removeIf(f -> f.showId == id); return SUCCESS; });
        on("POST", "/users/playlist-episode", r -> {
            User u = user(r);
            String type = r.field("episodeType");
            d.addToPlaylist(u, episodeField(r).episodeId, type == null || type.isEmpty() ? "full" : type);
            return SUCCESS;
        });
        on("DELETE", "/users/playlist-episode/{}", r -> {
            User u = user(r); int id = r.id(1);
            if (!u.entries.removeIf(p -> p.userPlaylistEpisodeId == id)) throw new HttpError(404, "no playlist entry " + id);
            return SUCCESS;
        });
        on("POST", "/users/show-activity-timestamp", r -> {
            User u = user(r); Follow f = d.follow(u, showField(r).showId);
            if (f != null) f.unviewedContent = false;
            return SUCCESS;
        });
        on("POST", "/analytics/stream-hit", r -> {
            Episode e = episodeField(r); String type = r.field("episodeType");
            d.countStreamHit(e.episodeId, type == null || type.isEmpty() ? "full" : type);
            return SUCCESS;
        });
        on("POST", "/analytics/stream-hit-live", r -> {
            LiveStream l = d.liveStream(r.intField("liveStreamId"));
            if (l == null) throw new HttpError(404, "unknown liveStreamId");
            d.countLiveHit(l.liveStreamId);
            return SUCCESS;
        });
        on("GET", "/images/**", r -> new Reply(200, "image/png", PNG));
        on("GET", "/media/**", r -> new Reply(200, r.path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4",
                "stub media\n".getBytes("UTF-8")));
    }

    // ---- lookups (404 / 401) ----

    private Show show(Req r, int g) { return found(data.show(r.id(g)), "show"); }
    private Episode episode(Req r, int g) { return found(data.episode(r.id(g)), "episode"); }
    private Tag tag(Req r, int g) { return found(data.tag(r.id(g)), "tag"); }
    private Show showField(Req r) { return found(data.show(r.intField("showId")), "show"); }
    private Episode episodeField(Req r) { return found(data.episode(r.intField("episodeId")), "episode"); }

    private User user(Req r) {
        String t = r.header("Authorization");
        if (t != null && t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7);
        User u = data.userByToken(t == null ? null : t.trim());
        if (u == null) throw new HttpError(401, t == null || t.trim().isEmpty() ? "missing token" : "unknown token");
        return u;
    }

    private static <T> T found(T t, String what) {
        if (t == null) throw new HttpError(404, "unknown " + what);
        return t;
    }

    // ---- list helpers ----

    private static <T, R> List<R> map(Collection<T> in, Function<T, R> f) { List<R> out = new ArrayList<>(); for (T t : in) out.add(f.apply(t)); return out; }
    private static <T> List<T> filter(Collection<T> in, Predicate<T> p) { List<T> out = new ArrayList<>(); for (T t : in) if (p.test(t)) out.add(t); return out; }
    private static <T> List<T> sorted(Collection<T> in, Function<T, String> key) { List<T> out = new ArrayList<>(in); out.sort(Comparator.comparing(key)); return out; }
    private static List<Episode> newest(Collection<Episode> in) { List<Episode> out = new ArrayList<>(in); out.sort((a, b) -> b.liveDate.compareTo(a.liveDate)); return out; }

    /** pageSize (default 20) and zeroBasedPageNumber (default 0); values that are not numbers count as missing. */
    private static <T> List<T> page(Req r, List<T> all) {
        int size = r.intParam("pageSize", 20), pageNo = r.intParam("zeroBasedPageNumber", 0);
        if (size <= 0) size = 20;
        if (pageNo < 0) pageNo = 0;
        long from = (long) pageNo * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    // ---- URLs built from this server's base ----

    private String image(Show s, String name) { return baseUrl() + "/images/" + s.slug + "/" + name + ".png"; }
    private String showImage(Show s) { return image(s, "show"); }
    private String episodeImage(Episode e) { return e == null ? null : image(data.show(e.showId), "episode-" + e.episodeId); }
    private String mediaUrl(Episode e, String kind, String ext) { return baseUrl() + "/media/" + data.show(e.showId).slug + "/" + e.episodeId + "-" + kind + "." + ext; }
    private String liveUrl(LiveStream l) { return baseUrl() + "/media/" + l.show.slug + "/live-" + l.liveStreamId + ".m3u8"; }

    // ---- JSON views ----

    static String friendly(int s) { return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format(Locale.US, "%d:%02d", s / 60, s % 60); }
    static String friendlyLong(int s) {
        int h = s / 3600, m = (s + 30) / 60 % 60;
        return h > 0 ? h + " hr " + m + " min" : Math.max(1, (s + 30) / 60) + " min";
    }

    private JsonObject showBrief(Show s) { return obj("showId", s.showId, "title", s.title, "hostName", s.hostName, "imageUrl", showImage(s)); }

    private JsonObject followedShow(Follow f) {
        JsonObject o = showBrief(data.show(f.showId));
        o.addProperty("unviewedContent", f.unviewedContent);
        return o;
    }

    private JsonObject otherSite(Show s) {
        return obj("showId", s.showId, "title", s.otherSiteShow.title, "hostName", s.otherSiteShow.hostName,
                "imageUrl", image(s, "other-site"), "url", s.otherSiteShow.url);
    }

    private List<JsonObject> tagsOf(Collection<Episode> eps, Tag except) {
        Map<Integer, Integer> count = new LinkedHashMap<>();
        for (Episode e : eps) for (int t : e.tags) if (except == null || t != except.tagId) count.merge(t, 1, Integer::sum);
        List<Integer> ids = new ArrayList<>(count.keySet());
        ids.sort((a, b) -> count.get(b) - count.get(a) != 0 ? count.get(b) - count.get(a) : a - b);
        return map(ids, id -> tagJson(data.tag(id)));
    }

    private static JsonObject tagJson(Tag t) { return obj("title", t.title, "tagId", t.tagId); }

    private JsonObject trendingEpisode(Episode e, Tag tag) {
        Show s = data.show(e.showId);
        return obj("showId", s.showId, "episodeId", e.episodeId, "title", e.title, "subTitle", s.hostName,
                "imageUrl", episodeImage(e), "subImageUrl", showImage(s), "durationFriendly", friendly(e.durationSeconds()),
                "tag", tagJson(tag));
    }

    private JsonObject trendingTag(Req r, Tag tag, Show show) {
        List<Episode> eps = filter(newest(show == null ? data.episodes : data.episodesOf(show)), e -> e.tags.contains(tag.tagId));
        return obj("episodes", map(page(r, eps), e -> trendingEpisode(e, tag)), "tags", tagsOf(eps, tag), "tag", tagJson(tag));
    }

    private JsonObject search(Req r) {
        String q = r.query.get("q") == null ? "" : r.query.get("q").trim().toLowerCase(Locale.ROOT);
        Predicate<String> hit = text -> !q.isEmpty() && text != null && text.toLowerCase(Locale.ROOT).contains(q);
        List<JsonObject> tags = map(filter(data.tags, t -> hit.test(t.title)), ContentServer::tagJson);
        List<JsonObject> shows = map(filter(data.shows, s -> hit.test(s.title)), s -> obj("title", s.title, "showId", s.showId,
                "subTitle", s.hostName, "imageUrl", showImage(s), "slug", s.slug, "latestEpisodeId", data.episodesOf(s).get(0).episodeId));
        List<JsonObject> eps = map(filter(newest(data.episodes), e -> hit.test(e.title)), e -> obj("title", e.title, "episodeId", e.episodeId,
                "showId", e.showId, "subTitle", data.show(e.showId).title, "liveDate", e.liveDate, "imageUrl", episodeImage(e)));
        return obj("tags", obj("results", tags), "shows", obj("results", shows), "episodes", obj("results", eps));
    }

    private JsonObject liveTimes(LiveStream l, boolean asStrings) {
        if (l == null) return new JsonObject();
        return obj("unixEndTimeInSec", asStrings ? String.valueOf(l.end) : l.end, "liveStreamUrl", liveUrl(l),
                "liveStreamId", l.liveStreamId, "unixStartTimeInSec", asStrings ? String.valueOf(l.start) : l.start);
    }

    private static long now() { return System.currentTimeMillis() / 1000; }
    private static LiveStream liveNow(Show s) { long n = now(); for (LiveStream l : s.liveStreams) if (l.start <= n && n < l.end) return l; return null; }
    private static LiveStream nextLive(Show s) {
        LiveStream next = null; long n = now();
        for (LiveStream l : s.liveStreams) if (l.start > n && (next == null || l.start < next.start)) next = l;
        return next;
    }

    private JsonObject showIndividual(Show s) {
        List<JsonObject> eps = map(data.episodesOf(s), e -> obj("episodeId", e.episodeId, "title", e.title, "liveDate", e.liveDate,
                "imageUrl", episodeImage(e), "durationSeconds", String.valueOf(e.durationSeconds()), "durationFriendly", friendly(e.durationSeconds()),
                "durationFriendlyLong", friendlyLong(e.durationSeconds()), "requiresRegistration", e.requiresRegistration));
        JsonObject offer = s.offer == null ? new JsonObject() : obj("title", s.offer.title, "buttonText", s.offer.buttonText,
                "description", s.offer.description, "imageUrl", image(s, "offer"), "url", s.offer.url);
        JsonObject other = s.otherSiteShow == null ? new JsonObject() : obj("title", s.otherSiteShow.title,
                "hostName", s.otherSiteShow.hostName, "imageUrl", image(s, "other-site"), "url", s.otherSiteShow.url);
        return obj("showId", s.showId, "title", s.title, "hostName", s.hostName, "slug", s.slug, "imageUrl", showImage(s),
                "description", s.description, "donateUrl", s.donateUrl, "episodes", eps, "offer", offer,
                "liveNowStream", liveTimes(liveNow(s), false), "nextLiveStream", liveTimes(nextLive(s), false), "otherSiteShow", other);
    }

    private JsonObject media(Episode e, String kind, int seconds) {
        boolean has = seconds > 0;
        return obj("encodedFileUrl", has ? mediaUrl(e, kind, "mp4") : null, "durationSeconds", has ? String.valueOf(seconds) : null,
                "durationFriendly", has ? friendly(seconds) : null, "durationFriendlyLong", has ? friendlyLong(seconds) : null);
    }

    private JsonObject episodeIndividual(Episode e) {
        Show s = data.show(e.showId);
        List<Episode> eps = data.episodesOf(s);
        Episode next = eps.get((eps.indexOf(e) + 1) % eps.size());   // the next older one, wrapping to the newest
        return obj("full", media(e, "full", e.fullSeconds), "clip", media(e, "clip", e.clipSeconds),
                "show", obj("showId", s.showId, "title", s.title, "hostName", s.hostName, "slug", s.slug),
                "tags", map(e.tags, id -> tagJson(data.tag(id))), "episodeId", e.episodeId, "nextEpisodeId", next.episodeId,
                "title", e.title, "description", e.description, "liveDate", e.liveDate, "imageUrl", episodeImage(e),
                "shareUrl", e.shareUrl, "requiresRegistration", e.requiresRegistration);
    }

    private JsonObject fullEpisode(Episode e) {
        return obj("episodeId", e.episodeId, "encodedFileUrl", mediaUrl(e, "full", "mp4"), "encodedPlaylistUrl", mediaUrl(e, "full", "m3u8"),
                "shareUrl", e.shareUrl, "liveDate", e.liveDate, "durationSeconds", String.valueOf(e.fullSeconds),
                "requiresRegistration", e.requiresRegistration, "episodeType", "full", "title", e.title, "imageUrl", episodeImage(e));
    }

    private JsonObject playlistEpisode(PlaylistEntry p) {
        Episode e = data.episode(p.episodeId);
        Show s = data.show(e.showId);
        boolean clip = "clip".equals(p.episodeType) ? e.clipSeconds > 0 : e.fullSeconds <= 0;
        return obj("show", obj("showId", s.showId, "title", s.title, "hostName", s.hostName, "slug", s.slug),
                "episodeId", e.episodeId, "userPlaylistEpisodeId", p.userPlaylistEpisodeId, "title", e.title, "liveDate", e.liveDate,
                "imageUrl", episodeImage(e), "encodedFileUrl", mediaUrl(e, clip ? "clip" : "full", "mp4"),
                "durationSeconds", clip ? e.clipSeconds : e.fullSeconds, "episodeType", p.episodeType, "shareUrl", e.shareUrl,
                "requiresRegistration", e.requiresRegistration);
    }

    private JsonObject primaryShow(Show s) {
        Episode latest = data.episodesOf(s).get(0);
        JsonObject other = s.otherSiteShow == null ? new JsonObject()
                : obj("title", s.otherSiteShow.title, "hostName", s.otherSiteShow.hostName, "imageUrl", image(s, "other-site"));
        return obj("showId", s.showId, "title", s.title, "hostName", s.hostName, "slug", s.slug, "latestEpisodeId", latest.episodeId,
                "latestEpisodeTitle", latest.title, "latestEpisodeLiveDate", latest.liveDate, "imageUrl", showImage(s),
                "podcastUrl", s.podcastUrl, "allowContact", s.allowContact, "donateUrl", s.donateUrl,
                "durationSeconds", String.valueOf(latest.durationSeconds()), "url", s.url, "durationFriendly", friendly(latest.durationSeconds()),
                "hasLiveStreams", !s.liveStreams.isEmpty(), "nextLiveStream", liveTimes(nextLive(s), true), "otherSiteShow", other);
    }

    /** {"liveNow":[...], "schedule":[{"day":"Monday, December 17","shows":[...]}]}: streams not yet over, by local day. */
    private JsonObject liveSchedule() {
        long n = now();
        ZoneId zone = ZoneId.systemDefault();
        DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US);
        List<LiveStream> all = new ArrayList<>();
        for (Show s : data.shows) for (LiveStream l : s.liveStreams) if (l.end > n) all.add(l);
        all.sort(Comparator.comparingLong(l -> l.start));
        List<JsonObject> liveNow = new ArrayList<>();
        Map<LocalDate, List<JsonObject>> days = new LinkedHashMap<>();
        for (LiveStream l : all) {
            JsonObject o = obj("showId", l.show.showId, "unixEndTimeInSec", l.end, "hostName", l.show.hostName, "showTitle", l.show.title,
                    "liveStreamTitle", l.title, "unixStartTimeInSec", l.start, "liveStreamUrl", liveUrl(l),
                    "imageUrl", showImage(l.show), "liveStreamId", l.liveStreamId);
            if (l.start <= n) liveNow.add(o);
            LocalDate day = Instant.ofEpochSecond(Math.max(l.start, n)).atZone(zone).toLocalDate();
            days.computeIfAbsent(day, k -> new ArrayList<>()).add(o);
        }
        List<JsonObject> schedule = new ArrayList<>();
        for (Map.Entry<LocalDate, List<JsonObject>> d : days.entrySet())
            schedule.add(obj("day", d.getKey().format(dayFormat), "shows", d.getValue()));
        return obj("liveNow", liveNow, "schedule", schedule);
    }

    private static byte[] placeholderPng() {
        try {
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 30; y++) for (int x = 0; x < 40; x++) img.setRGB(x, y, 0x3F6EA8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }
}
