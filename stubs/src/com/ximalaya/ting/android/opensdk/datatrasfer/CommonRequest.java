/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): the requests the app
 * makes. It answers them for real from a catalogue of albums (with tracks) and radios (with
 * schedules) that it fetches once from the stand-in server, <standin.server.url>/files/catalogue.json
 * ("{base}" in it becomes that URL); without that setting (a phone) every request fails with
 * onError. Search: every word of q must occur in the title, the tags or the announcer (albums),
 * the title, the album title or the announcer (tracks), the name, description or programme
 * (radios). Paging: page (from 1) and count. Callbacks come on the main thread.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbums;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbums;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;
import com.ximalaya.ting.android.opensdk.model.search.SearchAll;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CommonRequest {

    public static final int ERROR_NETWORK = 604;
    public static final int ERROR_PARAMS = 1001;
    public static final int ERROR_NOT_FOUND = 1002;

    /**
     * Requests are answered one at a time on this single thread, in the order they were made, so
     * one slow catalogue fetch holds back every request queued behind it; the SDK instead sends
     * each request to Ximalaya's servers.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static String cachedBase;
    private static Catalogue catalogue;

    private CommonRequest() {
    }

    /** The catalogue's shape (stubs/data/catalogue.json). */
    private static final class Catalogue {
        List<Album> albums;
        List<Radio> radios;
    }

    /** A request that cannot be answered. */
    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Answer<T> {
        T answer(Map<String, String> p, Catalogue c) throws Failure;
    }

    private static <T> void request(final Map<String, String> params, final IDataCallBack<T> callBack, final Answer<T> answer) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Failure failure = null;
                try {
                    result = answer.answer(params, load());
                } catch (Failure f) {
                    failure = f;
                } catch (RuntimeException e) {
                    // Any RuntimeException from an answer still reaches the callback, as onError
                    // with ERROR_PARAMS and the exception text; for example, Long.parseLong on an
                    // album_id of "abc" ends up here.
                    failure = new Failure(ERROR_PARAMS, String.valueOf(e));
                }
                final T r = result;
                final Failure f = failure;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) return;
                        if (f != null) callBack.onError(f.code, f.getMessage());
                        else callBack.onSuccess(r);
                    }
                });
            }
        });
    }

    private static synchronized Catalogue load() throws Failure {
        String base = System.getProperty("standin.server.url");
        if (base == null) throw new Failure(ERROR_NETWORK, "network unavailable");
        // The catalogue is kept until standin.server.url changes, and a failed fetch stores
        // nothing, so the next request tries the server again.
        if (catalogue != null && base.equals(cachedBase)) return catalogue;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "/files/catalogue.json").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            String json = new String(out.toByteArray(), StandardCharsets.UTF_8).replace("{base}", base);
            Catalogue c = new Gson().fromJson(json, Catalogue.class);
            for (Album album : c.albums) {
                for (Track track : album.getTracks()) track.setAlbum(album);
            }
            catalogue = c;
            cachedBase = base;
            return c;
        } catch (Exception e) {
            throw new Failure(ERROR_NETWORK, "network error: " + e);
        }
    }

    // ---- parameters, matching and paging ----

    private static String need(Map<String, String> p, String key) throws Failure {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Failure(ERROR_PARAMS, "missing parameter " + key);
        return v.trim();
    }

    private static int number(Map<String, String> p, String key, int def) throws Failure {
        String v = p.get(key);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Failure(ERROR_PARAMS, "bad parameter " + key + "=" + v);
        }
    }

    private static boolean matches(String q, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String f : fields) text.append(f).append(' ');
        // Each word is a case-sensitive substring test on the joined fields, and hits keep
        // catalogue order with no ranking, unlike the SDK, whose search runs on Ximalaya's server.
        for (String word : q.trim().split("\\s+")) {
            if (!text.toString().contains(word)) return false;
        }
        return true;
    }

    private static boolean hasTag(Album a, String tag) {
        return a.getAlbumTags() != null && ("," + a.getAlbumTags() + ",").contains("," + tag + ",");
    }

    private static String nick(Album a) {
        return a.getAnnouncer() != null ? a.getAnnouncer().getNickname() : "";
    }

    /** Page (from 1) of a list, as a new list. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) throws Failure {
        // A page or count below 1 counts as 1, and a page past the end gives an empty list: with
        // 45 hits and count 20, page 3 holds hits 40 to 44, totalPage gives 3 and page 4 is empty.
        int count = Math.max(1, number(p, "count", 20));
        int from = (Math.max(1, number(p, "page", 1)) - 1) * count;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + count, all.size())));
    }

    private static int totalPage(int total, Map<String, String> p) throws Failure {
        int count = Math.max(1, number(p, "count", 20));
        return (total + count - 1) / count;
    }

    private static Album album(Catalogue c, long id) throws Failure {
        for (Album a : c.albums) if (a.getId() == id) return a;
        throw new Failure(ERROR_NOT_FOUND, "no album " + id);
    }

    private static List<Album> searchAlbums(Catalogue c, String q, int categoryId) {
        List<Album> found = new ArrayList<>();
        for (Album a : c.albums) {
            if ((categoryId == 0 || a.getCategoryId() == categoryId) && matches(q, a.getAlbumTitle(), a.getAlbumTags(), nick(a))) {
                found.add(a);
            }
        }
        return found;
    }

    // ---- the requests ----

    public static void getSearchAll(Map<String, String> params, IDataCallBack<SearchAll> callBack) {
        request(params, callBack, new Answer<SearchAll>() {
            @Override
            public SearchAll answer(Map<String, String> p, Catalogue c) throws Failure {
                String q = need(p, "q");
                List<Album> albums = searchAlbums(c, q, 0);
                List<Track> tracks = new ArrayList<>();
                for (Album a : c.albums) {
                    for (Track t : a.getTracks()) {
                        if (matches(q, t.getTrackTitle(), a.getAlbumTitle(), nick(a))) tracks.add(t);
                    }
                }
                return new SearchAll(new SearchAlbumList(page(albums, p), albums.size()),
                        new TrackList(page(tracks, p), tracks.size()));
            }
        });
    }

    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
        request(params, callBack, new Answer<SearchAlbumList>() {
            @Override
            public SearchAlbumList answer(Map<String, String> p, Catalogue c) throws Failure {
                List<Album> albums = searchAlbums(c, need(p, "q"), number(p, "category_id", 0));
                return new SearchAlbumList(page(albums, p), albums.size());
            }
        });
    }

    public static void getSearchedRadios(Map<String, String> params, IDataCallBack<RadioList> callBack) {
        request(params, callBack, new Answer<RadioList>() {
            @Override
            public RadioList answer(Map<String, String> p, Catalogue c) throws Failure {
                String q = need(p, "q");
                List<Radio> radios = new ArrayList<>();
                for (Radio r : c.radios) {
                    if (matches(q, r.getRadioName(), r.getRadioDesc(), r.getProgramName())) radios.add(r);
                }
                return new RadioList(page(radios, p));
            }
        });
    }

    /** album_id, page, count; sort "time_desc" (or "desc") gives the newest (last) first. */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        request(params, callBack, new Answer<TrackList>() {
            @Override
            public TrackList answer(Map<String, String> p, Catalogue c) throws Failure {
                List<Track> tracks = new ArrayList<>(album(c, Long.parseLong(need(p, "album_id"))).getTracks());
                String sort = p.get("sort");
                if (sort != null && sort.endsWith("desc")) Collections.reverse(tracks);
                return new TrackList(page(tracks, p), tracks.size());
            }
        });
    }

    /** The albums of category_id (and tag_name when given), a page of them. */
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        request(params, callBack, new Answer<AlbumList>() {
            @Override
            public AlbumList answer(Map<String, String> p, Catalogue c) throws Failure {
                int categoryId = Integer.parseInt(need(p, "category_id"));
                String tag = p.get("tag_name");
                List<Album> albums = new ArrayList<>();
                for (Album a : c.albums) {
                    if (a.getCategoryId() == categoryId && (tag == null || tag.isEmpty() || hasTag(a, tag))) albums.add(a);
                }
                return new AlbumList(page(albums, p), albums.size(), totalPage(albums.size(), p), number(p, "page", 1));
            }
        });
    }

    /** The albums of category_id grouped by their first tag, display_count in each group. */
    public static void getCategoryRecommendAlbums(Map<String, String> params, IDataCallBack<CategoryRecommendAlbumsList> callBack) {
        request(params, callBack, new Answer<CategoryRecommendAlbumsList>() {
            @Override
            public CategoryRecommendAlbumsList answer(Map<String, String> p, Catalogue c) throws Failure {
                int categoryId = Integer.parseInt(need(p, "category_id"));
                int display = number(p, "display_count", 3);
                Map<String, List<Album>> groups = new LinkedHashMap<>();
                for (Album a : c.albums) {
                    if (a.getCategoryId() != categoryId) continue;
                    // An album with null tags goes into the group keyed by the empty string, and
                    // the groups keep the order in which their first album appears in the
                    // catalogue.
                    String tag = a.getAlbumTags() == null ? "" : a.getAlbumTags().split(",")[0];
                    if (!groups.containsKey(tag)) groups.put(tag, new ArrayList<Album>());
                    if (groups.get(tag).size() < display) groups.get(tag).add(a);
                }
                List<CategoryRecommendAlbums> list = new ArrayList<>();
                for (Map.Entry<String, List<Album>> e : groups.entrySet()) {
                    list.add(new CategoryRecommendAlbums(e.getValue()));
                }
                return new CategoryRecommendAlbumsList(list);
            }
        });
    }

    /** The albums of every category, display_count of each. */
    public static void getDiscoveryRecommendAlbums(Map<String, String> params, IDataCallBack<DiscoveryRecommendAlbumsList> callBack) {
        request(params, callBack, new Answer<DiscoveryRecommendAlbumsList>() {
            @Override
            public DiscoveryRecommendAlbumsList answer(Map<String, String> p, Catalogue c) throws Failure {
                int display = number(p, "display_count", 3);
                Map<String, List<Album>> groups = new LinkedHashMap<>();
                for (Album a : c.albums) {
                    String id = String.valueOf(a.getCategoryId());
                    if (!groups.containsKey(id)) groups.put(id, new ArrayList<Album>());
                    if (groups.get(id).size() < display) groups.get(id).add(a);
                }
                List<DiscoveryRecommendAlbums> list = new ArrayList<>();
                for (Map.Entry<String, List<Album>> e : groups.entrySet()) {
                    list.add(new DiscoveryRecommendAlbums(e.getKey(), e.getValue()));
                }
                return new DiscoveryRecommendAlbumsList(list);
            }
        });
    }

    /** The first radio_count radios of the catalogue (its rank order). */
    public static void getRankRadios(Map<String, String> params, IDataCallBack<RadioList> callBack) {
        request(params, callBack, new Answer<RadioList>() {
            @Override
            public RadioList answer(Map<String, String> p, Catalogue c) throws Failure {
                int n = Math.min(number(p, "radio_count", 10), c.radios.size());
                return new RadioList(new ArrayList<>(c.radios.subList(0, Math.max(0, n))));
            }
        });
    }

    /** The schedule of radio_id (the same every weekday). */
    public static void getSchedules(Map<String, String> params, IDataCallBack<ScheduleList> callBack) {
        request(params, callBack, new Answer<ScheduleList>() {
            @Override
            public ScheduleList answer(Map<String, String> p, Catalogue c) throws Failure {
                long id = Long.parseLong(need(p, "radio_id"));
                for (Radio r : c.radios) {
                    if (r.getDataId() == id) return new ScheduleList(new ArrayList<>(r.getSchedules()));
                }
                throw new Failure(ERROR_NOT_FOUND, "no radio " + id);
            }
        });
    }
}
