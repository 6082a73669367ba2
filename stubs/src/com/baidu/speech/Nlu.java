/*
 * Stand-in for the Baidu speech SDK's online understanding (used by AsrEngine): the words are matched
 * whole against the rows of the pattern table <standin.server.url>/files/nlu_patterns.tsv (fetched once
 * per server; without that setting, a phone, the service is unavailable). The first row that matches
 * gives one result {domain, intent, score 1, object}; no match gives no result. Slots in a pattern:
 * {day} 今天/明天/后天/昨天/前天 (its date yyyy-MM-dd), {time} 8点 / 8点半 / 8点30分 (HH:mm:00),
 * {expr} numbers joined by 加 减 乘(以) 除(以) + - * / (written with + - * /), any other name: some
 * words. In the object, {name} is the slot's value, {=day} the date in words and {=expr} the
 * computed value.
 */
package com.baidu.speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Nlu {
    private static final Pattern SLOT = Pattern.compile("\\{(=?\\w+)\\}");
    private static final String DAYS = "前天昨天今天明天后天";
    private static final String NUMBER = "\\d+(?:\\.\\d+)?";
    private static final String OPERATOR = "(?:加|减|乘以|乘|除以|除|[-+*/×÷])";

    private static String cachedBase;
    private static List<String[]> rows;

    private Nlu() {
    }

    /** The words without surrounding blanks and end punctuation. */
    static String clean(String words) {
        return words == null ? "" : words.trim().replaceAll("[\\s。.？?！!，,]+$", "");
    }

    /** The understanding's JSON for the words. */
    static String understand(String words) throws IOException {
        try {
            JSONArray results = new JSONArray();
            for (String[] row : table()) {
                JSONObject r = match(row, words);
                if (r != null) {
                    results.put(r);
                    break;
                }
            }
            JSONObject form = new JSONObject().put("err_no", 0).put("raw_text", words)
                    .put("parsed_text", words).put("results", results);
            return new JSONObject().put("merged_res", new JSONObject().put("semantic_form", form)).toString();
        } catch (JSONException e) {
            throw new IOException("bad pattern table: " + e.getMessage());
        }
    }

    private static JSONObject match(String[] row, String words) throws JSONException {
        StringBuilder regex = new StringBuilder();
        List<String> names = new ArrayList<>();
        Matcher slot = SLOT.matcher(row[0]);
        int last = 0;
        while (slot.find()) {
            regex.append(Pattern.quote(row[0].substring(last, slot.start())));
            String name = slot.group(1);
            names.add(name);
            regex.append(name.equals("day") ? "(前天|昨天|今天|明天|后天)"
                    : name.equals("time") ? "(\\d{1,2}点(?:半|\\d{1,2}分?)?)"
                    : name.equals("expr") ? "(" + NUMBER + "(?:" + OPERATOR + NUMBER + ")+)" : "(.+?)");
            last = slot.end();
        }
        regex.append(Pattern.quote(row[0].substring(last)));
        Matcher m = Pattern.compile(regex.toString()).matcher(words);
        if (!m.matches()) return null;

        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i), v = m.group(i + 1);
            if (name.equals("day")) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, DAYS.indexOf(v) / 2 - 2);
                v = String.format(Locale.US, "%tF", c);
                values.put("=day", String.format(Locale.US, "%d年%d月%d日，星期%c", c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1)));
            } else if (name.equals("time")) {
                Matcher t = Pattern.compile("(\\d+)点(半)?(\\d+)?").matcher(v);
                t.find();
                int minute = t.group(2) != null ? 30 : t.group(3) != null ? Integer.parseInt(t.group(3)) : 0;
                v = String.format(Locale.US, "%02d:%02d:00", Integer.parseInt(t.group(1)), minute);
            } else if (name.equals("expr")) {
                v = v.replaceAll("乘以|乘|×", "*").replaceAll("除以|除|÷", "/").replace("加", "+").replace("减", "-");
                BigDecimal answer = calculate(v);
                if (answer == null) return null;
                values.put("=expr", answer.toPlainString());
            }
            values.put(name, v);
        }
        StringBuffer object = new StringBuffer();
        Matcher fill = SLOT.matcher(row[3]);
        while (fill.find()) {
            String q = JSONObject.quote(String.valueOf(values.get(fill.group(1))));
            fill.appendReplacement(object, Matcher.quoteReplacement(q.substring(1, q.length() - 1)));
        }
        fill.appendTail(object);
        return new JSONObject().put("domain", row[1]).put("intent", row[2]).put("score", 1)
                .put("object", new JSONObject(object.toString()));
    }

    /** The value of numbers joined by + - * / (* and / first), to 6 places; null when dividing by 0. */
    private static BigDecimal calculate(String expr) {
        Matcher t = Pattern.compile("([-+*/]?)(" + NUMBER + ")").matcher(expr);
        BigDecimal sum = BigDecimal.ZERO, term = null;
        char sign = '+';
        while (t.find()) {
            BigDecimal n = new BigDecimal(t.group(2));
            char op = t.group(1).isEmpty() ? '+' : t.group(1).charAt(0);
            if (op == '*') {
                term = term.multiply(n);
            } else if (op == '/') {
                if (n.signum() == 0) return null;
                term = term.divide(n, 6, RoundingMode.HALF_UP);
            } else {
                if (term != null) sum = sign == '+' ? sum.add(term) : sum.subtract(term);
                term = n;
                sign = op;
            }
        }
        sum = sign == '+' ? sum.add(term) : sum.subtract(term);
        sum = sum.setScale(Math.min(sum.scale(), 6), RoundingMode.HALF_UP).stripTrailingZeros();
        return sum.scale() < 0 ? sum.setScale(0) : sum;
    }

    private static synchronized List<String[]> table() throws IOException {
        String base = System.getProperty("standin.server.url");
        if (base == null) throw new IOException("network unavailable");
        if (rows != null && base.equals(cachedBase)) return rows;
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/files/nlu_patterns.tsv").openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        List<String[]> table = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] row = line.split("\t");
                if (!line.startsWith("#") && row.length == 4) table.add(row);
            }
        }
        rows = table;
        cachedBase = base;
        return rows;
    }
}
