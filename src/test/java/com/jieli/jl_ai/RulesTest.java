/*
 * Tests the rules beneath the skills through the library's own entry points. filterResult chooses
 * one NLU entry, and NluUtil copes with broken JSON. WeatherUtil picks today, future or history
 * from the asked dates, and the region from the location. The music and search skills fall back or
 * answer empty. The alarm timer broadcasts due alarms and then deletes them. results builds the
 * parsed entry list the way run does, without handing it to a skill.
 */
package com.jieli.jl_ai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.location.BDLocation;
import com.jieli.jl_ai.baidu.bean.NluResult;
import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.weather;
import com.jieli.jl_ai.bean.AlarmEvent;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.database.AlarmDBManager;
import com.jieli.jl_ai.http.bean.weather.WeatherParams;
import com.jieli.jl_ai.http.util.WeatherUtil;
import com.jieli.jl_ai.util.CommonUtil;
import com.jieli.jl_ai.util.DomainEnum;
import com.jieli.jl_ai.util.NluUtil;
import com.jieli.jl_ai.util.TimeFormate;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static com.jieli.jl_ai.SkillsTest.day;
import static com.jieli.smartbox.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the skills rest on: result filtering, NLU parsing, weather request type, fallbacks, alarm timer. */
public class RulesTest extends AiTestBase {

    private List<ResultsBean> results(String... entries) {
        return NluUtil.parseNluResult(nlu(entries)).getMerged_res().getSemantic_form().getResults();
    }

    @Test
    public void filterResultDropsUnhandledDomainsThenTakesPriorityOverScore() {
        // unknown domain and a known one without a handler are dropped
        assertNull(factory.filterResult(results(entry("foo", "x", 0.9, "{}"), entry("train", "search", 0.8, "{}"))));
        // a single survivor is kept as is, whatever the priority list
        ResultsBean only = factory.filterResult(results(entry("train", "search", 0.9, "{}"), entry("calendar", "search", 0.1, "{}")),
                new DomainEnum[]{DomainEnum.PLAYER});
        // train has no handler, so only calendar survives; a lone survivor is returned even though
        // PLAYER is the only priority domain given.
        assertEquals("calendar", only.getDomain());
        // by score, the first of equal scores
        List<ResultsBean> list = results(entry("calendar", "search", 0.4, "{}"), entry("music", "play", 0.9, "{}"),
                entry("player", "set", 0.3, "{}"), entry("joke", "play", 0.9, "{}"));
        // music and joke tie at 0.9; music comes first in the list, so it wins.
        assertEquals("music", factory.filterResult(list).getDomain());
        // the priority list beats the score; absent priority domains fall back to the score
        assertEquals("player", factory.filterResult(list, new DomainEnum[]{DomainEnum.RADIO, DomainEnum.PLAYER, DomainEnum.MUSIC}).getDomain());
        // With only an absent priority domain, the choice reverts to the score rule and music wins
        // again.
        assertEquals("music", factory.filterResult(list, new DomainEnum[]{DomainEnum.RADIO}).getDomain());
    }

    @Test
    public void nluUtilOnMalformedJson() {
        // Empty input yields null rather than an empty result.
        assertNull(NluUtil.parseNluResult(""));
        NluResult cut = NluUtil.parseNluResult("{\"merged_res\":{\"semantic_form\":");
        // Truncated JSON still returns an NluResult that keeps the raw text but has no merged_res.
        assertEquals("{\"merged_res\":{\"semantic_form\":", cut.getOriginalJson());
        assertNull(cut.getMerged_res());
        // an entry that is not an object is dropped, the others kept
        List<ResultsBean> kept = results("\"not an object\"", entry("joke", "play", 0.5, "{\"tag\":[\"冷笑话\"]}"));
        // The non-object string is dropped and the joke entry still parses, its object typed as
        // the joke bean.
        assertEquals(1, kept.size());
        assertEquals("冷笑话", ((com.jieli.jl_ai.baidu.bean.domain.joke) kept.get(0).getObject()).getTag()[0]);
    }

    private WeatherParams params(String date, String region) {
        return WeatherUtil.getWeatherUrlParam(new weather().parseJson(
                "{\"date\":\"" + date + "\"" + (region == null ? "" : ",\"region\":\"" + region + "\"") + "}"));
    }

    @Test
    public void weatherRequestTypeFromTheDates() {
        // Dates three and four days ahead make a future request; AiTestBase cleared the location,
        // so the region is the default.
        WeatherParams future = params(day(3) + "," + day(4), null);
        assertEquals(WeatherUtil.WEATHER_FUTURE, future.getType());
        assertEquals("珠海", future.getRegion()); // no fix: the default city
        CommonUtil.setLocation(new BDLocation("北京市"));
        // Once a location is set, a range from today to today makes a today request.
        assertEquals(WeatherUtil.WEATHER_TODAY, params(day(0) + "," + day(0), null).getType());
        WeatherParams past = params(day(-1) + "," + day(-1), null);
        assertEquals(WeatherUtil.WEATHER_HISTORY, past.getType());
        // The located 北京市 gives the region 北京, without the trailing 市.
        assertEquals("北京", past.getRegion());
        assertTrue(WeatherUtil.getWeatherUrl(past).contains("app=weather.history&weaid=北京&date=" + day(-1) + "&appkey=10000&sign=placeholder-sign"));
        // a history day through the skill, for the region asked about; its record has only uptime
        SpeechAiResult r = run("weather", "weather", "{\"date\":\"" + day(-1) + "," + day(-1) + "\",\"region\":\"珠海市\"}");
        // The region comes from the request's 珠海市 with 市 dropped, not from the located city; the
        // history message has high and low temperatures but no current one.
        assertEquals("珠海," + day(-1) + ",晴,温度:30℃/23℃,风向: 东风", r.getMessage());
    }

    @Test
    public void musicFallsBackFromBaiduToXimalayaThenRecommends() {
        SpeechAiResult genre = run("music", "play", "{\"genre\":\"纯音乐\"}"); // no such song at Baidu
        // Nothing matches the genre at the first source; the answer comes from the fallback and is
        // still worded as playing music.
        assertEquals("播放音乐\n搜索词:纯音乐 \n为你找到:古风纯音乐", genre.getMessage());
        // URLs are built on base, the server address the setup started.
        assertEquals(base + "/files/media/chunjiang.wav", genre.getUrls().get(0).toString());
        SpeechAiResult unknown = run("music", "search", "{\"name\":\"晴天\"}");
        // A search with no hit anywhere gives result 0 and the empty-result message.
        assertEquals(0, unknown.getResult());
        assertEquals("搜索音乐\n搜索词:晴天 \n搜索结果为空", unknown.getMessage());
        SpeechAiResult recommended = run("music", "recommend", "{}");
        assertEquals(1, recommended.getResult());
        String found = recommended.getMessage().replace("推荐音乐\n为你找到:", "");
        // Any of the catalogue's recommended titles is accepted, including those beginning 运动节拍,
        // along with exactly two URLs.
        assertTrue(found, Arrays.asList("儿歌精选", "经典老歌", "古风纯音乐", "动感节拍").contains(found) || found.startsWith("运动节拍"));
        assertEquals(2, recommended.getUrls().size());
    }

    @Test
    public void searchSkillsAnswerAnErrorWithoutTheCatalogue() {
        // Clearing the setting leaves the search without its catalogue; finally starts the server
        // again so later tests have it back.
        System.clearProperty(StandInServer.SETTING);
        try {
            SpeechAiResult r = run("radio", "search", "{\"station\":\"珠海音乐广播\"}");
            assertEquals(0, r.getResult());
            // The radio search then answers result 0 with the empty-result message instead of
            // failing.
            assertEquals("搜索 搜索结果为空", r.getMessage());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void dueAlarmIsBroadcastNotBeforeItsTimeThenDeleted() {
        // Rounds the current time down to a whole second and adds 2 s: at 10 700 ms the alarm is
        // due at (10 + 2) * 1000 = 12 000 ms, so the formatted begin time matches exactly.
        final long due = (System.currentTimeMillis() / 1000 + 2) * 1000;
        final AtomicReference<AlarmEvent> got = new AtomicReference<>();
        final AtomicLong at = new AtomicLong();
        // heard on a thread of its own: the time taken is the broadcast's, not the test thread's next turn
        HandlerThread receiving = new HandlerThread("alarm receiver");
        receiving.start();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                at.set(System.currentTimeMillis());
                got.set(intent.getBundleExtra("alarm_data").getParcelable("alarm_event"));
            }
        }, new IntentFilter("com.jieli.aimate.alarm_handler"), null, new Handler(receiving.getLooper()));
        // The due time, split into date and time, is the alarm's begin; its end is the same day at
        // 23:59:59.
        String[] begin = TimeFormate.formatYMDHMS(due).split(" ");
        run("alarm", "insert", "{\"event\":\"喝水\",\"range\":{\"begin\":{\"date\":\"" + begin[0] + "\",\"time\":\"" + begin[1]
                + "\"},\"end\":{\"date\":\"" + begin[0] + "\",\"time\":\"23:59:59\"}}}");
        waitFor("the alarm", () -> got.get() != null);
        receiving.quit();
        // The broadcast must come no earlier than the due time and less than 1.5 s after it.
        assertTrue(at.get() - due + " ms", at.get() >= due && at.get() < due + 1500);
        assertEquals("喝水", got.get().getEvent());
        // The event carries the exact due time in milliseconds.
        assertEquals(due, got.get().getDate());
        // queryAlarmList returning null shows the fired alarm has been removed from the database.
        waitFor("the alarm deleted", () -> AlarmDBManager.getInstance(app).queryAlarmList(0, 0) == null);
    }

    @Test
    public void twoAlarmsDueInTheSameSecondAreBothBroadcast() {
        // Both alarms share this one due second.
        final long due = (System.currentTimeMillis() / 1000 + 2) * 1000;
        final List<String> got = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(((AlarmEvent) intent.getBundleExtra("alarm_data").getParcelable("alarm_event")).getEvent());
            }
        }, new IntentFilter("com.jieli.aimate.alarm_handler"));
        String[] begin = TimeFormate.formatYMDHMS(due).split(" ");
        for (String event : new String[]{"喝水", "吃药"}) {
            run("alarm", "insert", "{\"event\":\"" + event + "\",\"range\":{\"begin\":{\"date\":\"" + begin[0] + "\",\"time\":\""
                    + begin[1] + "\"},\"end\":{\"date\":\"" + begin[0] + "\",\"time\":\"23:59:59\"}}}");
        }
        waitFor("both alarms", () -> got.size() == 2);
        assertTrue(got.toString(), got.containsAll(Arrays.asList("喝水", "吃药")));
        waitFor("the alarms deleted", () -> AlarmDBManager.getInstance(app).queryAlarmList(0, 0) == null);
        // Checked again after the deletion wait, so a repeated broadcast of either alarm would
        // fail the test.
        assertEquals(2, got.size());
    }
}
