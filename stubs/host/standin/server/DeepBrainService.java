/*
 * Stand-in for DeepBrain's ask service (api.deepbrain.ai:8383, path /deep-brain-api/ask): it reads
 * nlpData.inputText of the posted request. When the words name a track or an album of
 * stubs/data/catalogue.json, it answers with those tracks as audio link resources (commandData
 * dataType "hylink", linkType "audio"; resAttrs 0 artist, 1 category, 2 album, 3 tags, 4 cover,
 * 5 duration in ms, 6 size in bytes; command by category: 2 "歌曲名称播放", 4 "儿童故事",
 * 12 "儿童笑话", else "有声资源"); otherwise it answers with a plain text reply (simpleViewData.tts)
 * that repeats the words it heard.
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
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class DeepBrainService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String words;
        try {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            words = request.getAsJsonObject("nlpData").get("inputText").getAsString();
        } catch (RuntimeException e) {
            StandInServer.send(exchange, 400, "text/plain", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String json = new String(Files.readAllBytes(new File(StandInServer.DATA, "catalogue.json").toPath()), StandardCharsets.UTF_8);
        JsonObject catalogue = JsonParser.parseString(json.replace("{base}", base)).getAsJsonObject();
        JsonArray links = new JsonArray();
        String command = null;
        for (boolean byTrack : new boolean[]{true, false}) {
            for (JsonElement a : catalogue.getAsJsonArray("albums")) {
                JsonObject album = a.getAsJsonObject();
                boolean albumNamed = !byTrack && words.contains(album.get("albumTitle").getAsString());
                for (JsonElement t : album.getAsJsonArray("tracks")) {
                    JsonObject track = t.getAsJsonObject();
                    if (!albumNamed && !(byTrack && words.contains(track.get("trackTitle").getAsString()))) continue;
                    links.add(link(album, track));
                    if (command == null) command = command(album.get("categoryId").getAsInt());
                }
            }
            if (links.size() > 0) break;
        }
        JsonObject head = new JsonObject();
        head.addProperty("responseTimestamp", System.currentTimeMillis());
        head.addProperty("statusCode", "OK");
        JsonObject data = new JsonObject();
        data.addProperty("inputText", words);
        JsonObject reply = new JsonObject();
        reply.add("responseHead", head);
        reply.add("commandData", data);
        if (links.size() > 0) {
            data.addProperty("command", command);
            data.addProperty("dataType", "hylink");
            data.addProperty("linkType", "audio");
            data.add("linkResources", links);
        } else {
            String tts = "我听到了：" + words;
            data.addProperty("dataType", "text");
            data.addProperty("ttsText", tts);
            JsonObject simple = new JsonObject();
            simple.addProperty("tts", tts);
            reply.add("simpleViewData", simple);
        }
        StandInServer.sendJson(exchange, reply.toString());
    }

    private static String command(int category) {
        return category == 2 ? "歌曲名称播放" : category == 4 ? "儿童故事" : category == 12 ? "儿童笑话" : "有声资源";
    }

    private static JsonObject link(JsonObject album, JsonObject track) {
        JsonObject link = new JsonObject();
        link.addProperty("accessURL", track.get("playUrl64").getAsString());
        link.addProperty("linkType", "audio");
        link.addProperty("resName", track.get("trackTitle").getAsString());
        JsonArray attrs = new JsonArray();
        String[][] pairs = {
                {"artist", album.getAsJsonObject("announcer").get("nickname").getAsString()},
                {"category", album.get("categoryId").getAsString()},
                {"album", album.get("albumTitle").getAsString()},
                {"tags", album.get("albumTags").getAsString()},
                {"cover", album.get("coverUrlLarge").getAsString()},
                {"duration", String.valueOf(track.get("duration").getAsInt() * 1000)},
                {"size", track.get("downloadSize").getAsString()}};
        for (String[] p : pairs) {
            JsonObject attr = new JsonObject();
            attr.addProperty("attrName", p[0]);
            attr.addProperty("attrValue", p[1]);
            attrs.add(attr);
        }
        link.add("resAttrs", attrs);
        return link;
    }
}
