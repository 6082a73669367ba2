/*
 * Stand-in for the k780 weather service (sapi.k780.com, path "/"): app=weather.today,
 * weather.future (today and the next six days) and weather.history (date=yyyy-MM-dd), weaid = the
 * city. It answers from stubs/data/weather.tsv, whose rows give a city's weather by day offset from
 * today (so the dates are always current), in the reply shape of k780: success "1" and result, or
 * success "0" with msgid (1000553 when appkey or sign is missing, 1000801 for a city or date it
 * does not know).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers weather requests in k780's reply shape from the local weather.tsv table, not from live
 * observations, and dates each row by its offset from today, so the reported days move with the
 * clock. It accepts any non-empty appkey other than "0" and any non-empty sign other than "null"
 * without checking the signature, whereas the public service verifies them. The current
 * temperature for weather.today is the integer mean of the row's two temperature columns, not a
 * measurement.
 */
final class WeatherService implements HttpHandler {

    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"/".equals(exchange.getRequestURI().getPath())) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> q = StandInServer.query(exchange);
        String app = String.valueOf(q.get("app"));
        String city = q.get("weaid");
        Map<String, String[]> rows = rows(city);
        JsonObject reply = new JsonObject();
        if (isEmpty(q.get("appkey")) || "0".equals(q.get("appkey")) || isEmpty(q.get("sign")) || "null".equals(q.get("sign"))) {
            fail(reply, "1000553", "sign error");
        } else if (rows.isEmpty()) {
            fail(reply, "1000801", "weaid not found");
        } else if (app.equals("weather.today")) {
            JsonObject day = day(city, rows, 0);
            String[] r = rows.get("0");
            day.addProperty("temperature_curr", (Integer.parseInt(r[3]) + Integer.parseInt(r[4])) / 2 + "℃");
            day.addProperty("uptime", format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance()));
            succeed(reply, day);
        } else if (app.equals("weather.future")) {
            JsonArray list = new JsonArray();
            for (int d = 0; d < 7 && rows.containsKey(String.valueOf(d)); d++) {
                list.add(day(city, rows, d));
            }
            succeed(reply, list);
        } else if (app.equals("weather.history")) {
            Integer offset = offsetOf(q.get("date"));
            if (offset == null || offset > 0 || !rows.containsKey(String.valueOf(offset))) {
                fail(reply, "1000801", "no weather for date " + q.get("date"));
            } else {
                // history records carry only uptime, no days
                JsonObject day = day(city, rows, offset);
                day.addProperty("uptime", day.remove("days").getAsString() + " 14:00:00");
                JsonArray list = new JsonArray();
                list.add(day);
                succeed(reply, list);
            }
        } else {
            fail(reply, "1000002", "unknown app " + app);
        }
        StandInServer.sendJson(exchange, reply.toString());
    }

    /** offset (as text) -> the row's columns, for one city */
    private static Map<String, String[]> rows(String city) throws IOException {
        Map<String, String[]> rows = new HashMap<>();
        File table = new File(StandInServer.DATA, "weather.tsv");
        for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
            String[] c = line.split("\t");
            if (!line.startsWith("#") && c.length >= 6 && c[0].equals(city)) rows.put(c[1], c);
        }
        return rows;
    }

    private static JsonObject day(String city, Map<String, String[]> rows, int offset) {
        String[] r = rows.get(String.valueOf(offset));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        JsonObject o = new JsonObject();
        o.addProperty("weaid", city);
        o.addProperty("days", format("yyyy-MM-dd", c));
        o.addProperty("week", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
        o.addProperty("citynm", city);
        o.addProperty("temperature", r[3] + "℃/" + r[4] + "℃");
        o.addProperty("weather", r[2]);
        o.addProperty("wind", r[5]);
        return o;
    }

    /** Days from today to a yyyy-MM-dd date, or null when it does not parse. */
    private static Integer offsetOf(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long day = f.parse(date).getTime();
            long today = f.parse(format("yyyy-MM-dd", Calendar.getInstance())).getTime();
            return (int) Math.round((day - today) / 86400000.0);
        } catch (Exception e) {
            return null;
        }
    }

    private static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void succeed(JsonObject reply, com.google.gson.JsonElement result) {
        reply.addProperty("success", "1");
        reply.add("result", result);
    }

    private static void fail(JsonObject reply, String msgid, String msg) {
        reply.addProperty("success", "0");
        reply.addProperty("msgid", msgid);
        reply.addProperty("msg", msg);
    }
}
