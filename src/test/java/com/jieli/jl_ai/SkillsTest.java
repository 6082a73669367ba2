/*
 * Runs one NLU result per skill through AiTestBase.run and checks the SpeechAiResult handed to the
 * listener. The checks cover its result flag, message, instruction code, domain and media URLs.
 * day gives a date relative to today, so weather and alarm requests name dates near the day the
 * test runs. assertAnswer and assertUrls hold the checks the skills share.
 */
package com.jieli.jl_ai;

import com.baidu.location.BDLocation;
import com.jieli.jl_ai.bean.AlarmEvent;
import com.jieli.jl_ai.bean.MusicBean;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.util.CommonUtil;
import com.jieli.jl_ai.util.DomainEnum;
import com.jieli.jl_ai.util.TimeFormate;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One test per skill, from an NLU result to the answer handed to the listener. */
public class SkillsTest extends AiTestBase {

    /**
     * Adds offset days to the current Calendar, which rolls over month ends, then formats with
     * TimeFormate.formatYMD; day(-1) on the first of a month gives the last day of the month
     * before.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return TimeFormate.formatYMD(c);
    }

    private static void assertAnswer(SpeechAiResult r, int result, int code, String message) {
        // r.toString() is the failure message, so a wrong result shows the whole answer.
        assertEquals(r.toString(), result, r.getResult());
        assertEquals(message, r.getMessage());
        assertEquals(code, r.getInstruction().getCode());
    }

    /**
     * Each URL must be base plus /files/ plus the named file, in the given order, and the
     * MusicBean list in getObject must hold the same URL at the same index.
     */
    private void assertUrls(SpeechAiResult r, String... files) {
        assertEquals(files.length, r.getUrls().size());
        for (int i = 0; i < files.length; i++) {
            assertEquals(base + "/files/" + files[i], r.getUrls().get(i).toString());
            assertEquals(r.getUrls().get(i).toString(), ((List<MusicBean>) r.getObject()).get(i).getUrl());
        }
    }

    @Test
    public void weatherForTodayAndAFutureDayAtTheLocatedCity() {
        // The located 珠海市 appears in the answers as 珠海.
        CommonUtil.setLocation(new BDLocation("珠海市"));
        SpeechAiResult today = run("weather", "weather", "{\"date\":\"" + day(0) + "," + day(0) + "\"}");
        assertEquals(DomainEnum.WEATHER, today.getDomain());
        // The answer for today includes the current temperature; the answer for a future day does
        // not.
        assertEquals("珠海," + day(0) + ",雷阵雨,温度:29℃/24℃,当前温度：26℃,风向: 南风", today.getMessage());
        SpeechAiResult future = run("weather", "weather", "{\"date\":\"" + day(2) + "," + day(2) + "\"}");
        assertEquals(1, future.getResult());
        assertEquals("珠海," + day(2) + ",晴,温度:31℃/24℃,风向: 东南风", future.getMessage());
    }

    @Test
    public void weatherForADayTheForecastDoesNotReachIsNotFound() {
        // Seven days ahead is beyond the forecast, so the answer is result 0 with the not-found
        // message.
        SpeechAiResult r = run("weather", "weather", "{\"date\":\"" + day(7) + "," + day(7) + "\"}");
        assertEquals(0, r.getResult());
        assertEquals("未搜索到相关的天气", r.getMessage());
    }

    @Test
    public void calendar() {
        // The message is the ANSWER field passed through unchanged.
        SpeechAiResult r = run("calendar", "search", "{\"date\":\"2024-10-01\",\"ANSWER\":\"2024年10月1日是国庆节\"}");
        assertEquals(1, r.getResult());
        assertEquals("2024年10月1日是国庆节", r.getMessage());
    }

    @Test
    public void calculator() {
        // The message equals the answer field; 42 is 12*3+6.
        SpeechAiResult r = run("calculator", "calculate", "{\"focus\":\"12*3+6\",\"answer\":\"42\"}");
        assertEquals(DomainEnum.CALCULATOR, r.getDomain());
        assertEquals("42", r.getMessage());
    }

    @Test
    public void musicByArtistAndNameThroughBaiduMusic() {
        // Artist and name, each followed by a space, make the search words; the song found carries
        // the artist, album and id of its catalogue entry.
        SpeechAiResult r = run("music", "play", "{\"byartist\":[\"林小雨\"],\"name\":\"茉莉花\"}");
        assertAnswer(r, 1, 31, "播放音乐\n搜索词:林小雨 茉莉花 \n为你找到:茉莉花");
        assertUrls(r, "media/moli.wav");
        MusicBean song = ((List<MusicBean>) r.getObject()).get(0);
        assertEquals("林小雨/经典老歌/200202", song.getArtist() + "/" + song.getAlbum() + "/" + song.getId());
    }

    @Test
    public void radioOfTheLocatedCity() {
        CommonUtil.setLocation(new BDLocation("珠海市"));
        // open with no station named plays the located city's station, with instruction code 0x1A.
        SpeechAiResult r = run("radio", "open", "{}");
        assertAnswer(r, 1, 0x1A, "打开 珠海音乐广播\n正在播放午后音乐汇");
        assertUrls(r, "live/zhuhai.m3u8");
    }

    @Test
    public void radioOfALocationWithoutACity() {
        // A location without a city gives the same station and message as the located-city case.
        CommonUtil.setLocation(new BDLocation(null));
        assertAnswer(run("radio", "open", "{}"), 1, 0x1A, "打开 珠海音乐广播\n正在播放午后音乐汇");
    }

    @Test
    public void playerControl() {
        assertAnswer(run("player", "set", "{\"action_type\":\"next\"}"), 1, 6, "播放下一曲");
    }

    @Test
    public void phoneInstruction() {
        assertAnswer(run("instruction", "volume_up", "{\"action_type\":\"open\"}"), 1, 19, "音量加");
    }

    @Test
    public void vehicleInstruction() {
        // vehicle_instruction keeps its own domain, VEHICLE_INSTRUCTION, with code 0x27.
        SpeechAiResult r = run("vehicle_instruction", "call", "{\"name\":\"张三\"}");
        assertAnswer(r, 1, 0x27, "拨打蓝牙电话");
        assertEquals(DomainEnum.VEHICLE_INSTRUCTION, r.getDomain());
    }

    @Test
    public void joke() {
        SpeechAiResult r = run("joke", "play", "{\"tag\":[\"冷笑话\"]}");
        // The search words are 笑话 followed by the tag; the two files come back in this order.
        assertAnswer(r, 1, 43, "听笑话\n搜索词:笑话 冷笑话 \n为你找到:开心笑话集");
        assertUrls(r, "media/moli.wav", "media/xiaoxingxing.wav");
    }

    @Test
    public void story() {
        SpeechAiResult r = run("story", "play", "{\"title\":\"小红帽\"}");
        // The match is exact, including the two spaces before the newline.
        assertAnswer(r, 1, 0x2D, "播放故事\n搜索词:小红帽 故事  \n为你找到:小红帽");
        assertUrls(r, "media/xiaoxingxing.wav");
    }

    @Test
    public void person() {
        SpeechAiResult r = run("person", "search", "{\"person\":\"李白\"}");
        // person search answers with the music message, code 47 and two files.
        assertAnswer(r, 1, 47, "播放音乐\n搜索词:李白 \n为你找到:诗人李白");
        assertUrls(r, "media/chunjiang.wav", "media/gaoshan.wav");
    }

    @Test
    public void novel() {
        SpeechAiResult r = run("novel", "play", "{\"name\":\"西游记\"}");
        assertAnswer(r, 1, 49, "听小说\n搜索词:西游记 \n为你找到:西游记");
        assertUrls(r, "media/yueliang.wav", "media/moli.wav");
    }

    @Test
    public void alarmInsertViewAndRemove() {
        // The range covers all of tomorrow, from 00:00:00 to 23:59:59.
        String range = "{\"range\":{\"begin\":{\"date\":\"" + day(1) + "\",\"time\":\"00:00:00\"},"
                + "\"end\":{\"date\":\"" + day(1) + "\",\"time\":\"23:59:59\"}}}";
        SpeechAiResult inserted = run("alarm", "insert", "{\"date\":\"" + day(1) + "\",\"time\":\"08:30:00\",\"event\":\"开会\"}");
        assertEquals("小杰已为你记录日程", inserted.getMessage());
        String when = TimeFormate.formatYMDHMS(((AlarmEvent) inserted.getObject()).getDate());
        // Only the date, hour and minute of the stored time are checked.
        assertTrue(when, when.startsWith(day(1) + " 08:30:"));

        SpeechAiResult viewed = run("alarm", "view", range);
        // The view lists each alarm as its formatted time, a space and its event, each line ending
        // in a newline.
        assertEquals("为你查询到的行程:\n" + when + " 开会\n", viewed.getMessage());
        assertEquals(1, ((List<AlarmEvent>) viewed.getObject()).size());

        // Removing over a range reports the range's begin time.
        assertEquals("已删除" + day(1) + " 00:00:00的日程", run("alarm", "remove", range).getMessage());
        SpeechAiResult none = run("alarm", "view", range);
        // With nothing left, view answers result 0.
        assertEquals(0, none.getResult());
        assertEquals("抱歉，未找到日程记录", none.getMessage());
    }

    @Test
    public void alarmRemoveAtOneTimeKeepsTheLaterOnes() {
        run("alarm", "insert", "{\"date\":\"" + day(1) + "\",\"time\":\"08:30:00\",\"event\":\"开会\"}");
        run("alarm", "insert", "{\"date\":\"" + day(1) + "\",\"time\":\"09:00:00\",\"event\":\"午饭\"}");
        // Removing at a single time drops only the 08:30 alarm.
        assertEquals(1, run("alarm", "remove", "{\"date\":\"" + day(1) + "\",\"time\":\"08:30:00\"}").getResult());
        // A view from 00:00:00 with no end still finds the later 09:00 alarm, and only that one.
        SpeechAiResult left = run("alarm", "view", "{\"date\":\"" + day(1) + "\",\"time\":\"00:00:00\"}");
        assertEquals(left.getMessage(), 1, left.getResult());
        assertEquals(1, ((List<AlarmEvent>) left.getObject()).size());
        assertEquals("午饭", ((List<AlarmEvent>) left.getObject()).get(0).getEvent());
    }
}
