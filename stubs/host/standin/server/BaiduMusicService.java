/*
 * Stand-in for Baidu music's tingapi (tingapi.ting.baidu.com, path /v1/restserver/ting) over the
 * songs of the catalogue (the tracks of the music albums, category 2, in stubs/data/catalogue.json):
 * method=baidu.ting.search.catalogSug with query (every word must occur in the song's title or
 * artist) lists the songs found; method=baidu.ting.song.play with songid gives the song's info and
 * its playable link on this server. error_code 22000 means success, 22001 a bad or unknown request.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BaiduMusicService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInServer.query(exchange);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String method = String.valueOf(q.get("method"));
        JsonObject reply = new JsonObject();
        if (method.equals("baidu.ting.search.catalogSug") && q.get("query") != null && !q.get("query").trim().isEmpty()) {
            JsonArray songs = new JsonArray();
            for (JsonObject[] s : songs(base)) {
                JsonObject track = s[1];
                String text = track.get("trackTitle").getAsString() + " " + artist(s[0]);
                boolean all = true;
                for (String word : q.get("query").trim().split("\\s+")) all &= text.contains(word);
                if (!all) continue;
                JsonObject song = new JsonObject();
                song.addProperty("songid", track.get("dataId").getAsString());
                song.addProperty("songname", track.get("trackTitle").getAsString());
                song.addProperty("artistname", artist(s[0]));
                songs.add(song);
            }
            reply.add("song", songs);
            reply.addProperty("error_code", 22000);
        } else if (method.equals("baidu.ting.song.play")) {
            for (JsonObject[] s : songs(base)) {
                JsonObject album = s[0], track = s[1];
                if (!track.get("dataId").getAsString().equals(q.get("songid"))) continue;
                JsonObject info = new JsonObject();
                info.addProperty("song_id", track.get("dataId").getAsString());
                info.addProperty("title", track.get("trackTitle").getAsString());
                info.addProperty("author", artist(album));
                info.addProperty("album_title", album.get("albumTitle").getAsString());
                info.addProperty("pic_radio", album.get("coverUrlLarge").getAsString());
                info.addProperty("pic_big", album.get("coverUrlLarge").getAsString());
                JsonObject bitrate = new JsonObject();
                bitrate.addProperty("file_link", track.get("playUrl64").getAsString());
                bitrate.addProperty("file_size", track.get("downloadSize").getAsInt());
                bitrate.addProperty("file_duration", track.get("duration").getAsInt());
                bitrate.addProperty("file_extension", "wav");
                reply.add("songinfo", info);
                reply.add("bitrate", bitrate);
                reply.addProperty("error_code", 22000);
            }
        }
        if (!reply.has("error_code")) {
            reply.addProperty("error_code", 22001);
            reply.addProperty("error_message", "bad request: " + exchange.getRequestURI().getRawQuery());
        }
        StandInServer.sendJson(exchange, reply.toString());
    }

    /** {album, track} for each track of the music albums, URLs made from base. */
    private static List<JsonObject[]> songs(String base) throws IOException {
        String json = new String(Files.readAllBytes(new File(StandInServer.DATA, "catalogue.json").toPath()), StandardCharsets.UTF_8);
        JsonObject catalogue = JsonParser.parseString(json.replace("{base}", base)).getAsJsonObject();
        List<JsonObject[]> songs = new ArrayList<>();
        for (JsonElement a : catalogue.getAsJsonArray("albums")) {
            JsonObject album = a.getAsJsonObject();
            if (album.get("categoryId").getAsInt() != 2) continue;
            for (JsonElement t : album.getAsJsonArray("tracks")) songs.add(new JsonObject[]{album, t.getAsJsonObject()});
        }
        return songs;
    }

    private static String artist(JsonObject album) {
        return album.getAsJsonObject("announcer").get("nickname").getAsString();
    }
}
