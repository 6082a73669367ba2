/*
 * Handles alarm and schedule requests from speech understanding, and fires stored alarms when they
 * fall due. onHandler turns the parsed date, time or range into epoch milliseconds and, by intent,
 * views, inserts or removes rows through the shared AlarmDBManager, sending one reply to the
 * listener. At construction and after each insert or removal, checkAlarmList reloads the pending
 * alarms and starts or stops a one-second Timer. eventList, mTimer and myTimerTask are shared
 * between the caller's thread and the timer thread and are guarded by this object's monitor.
 */
package com.jieli.jl_ai.impl;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.text.TextUtils;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.alarm;
import com.jieli.jl_ai.bean.AlarmEvent;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.database.AlarmDBManager;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.CommonUtil;
import com.jieli.jl_ai.util.Debug;
import com.jieli.jl_ai.util.DomainEnum;
import com.jieli.jl_ai.util.TimeFormate;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmImpl implements INluHandler<ResultsBean> {

    private AlarmDBManager alarmDBManager;
    private Timer mTimer;
    private MyTimerTask myTimerTask;
    /**
     * Holds the pending alarms in date order, oldest first; it is null when none remain from now
     * on.
     */
    private List<AlarmEvent> eventList;

    public AlarmImpl() {
        alarmDBManager = AlarmDBManager.getInstance(CommonUtil.getContext());
        // Starts the timer at once if alarms stored earlier are still pending.
        checkAlarmList();
    }

    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        // A null result gets no reply at all; a result whose parsed object is null gets the
        // failure reply below.
        if (null != object) {
            alarm alarmInfo = (alarm) object.getObject();
            if(null != alarmInfo) {
                String date = alarmInfo.getDate(),
                        time = alarmInfo.getTime(),
                        dt = "";
                // With neither a date nor a time, the range's begin and end are joined as "date
                // time,date time". If there is no range either, dt stays empty and the failure
                // reply is sent.
                if(TextUtils.isEmpty(date) && TextUtils.isEmpty(time)){
                    alarm.Range range = alarmInfo.getRange();
                    if(null != range){
                        alarm.Range.RangeDate rangeBegin = range.getBegin();
                        dt = rangeBegin.getDate() + " " + rangeBegin.getTime();
                        alarm.Range.RangeDate rangeEnd = range.getEnd();
                        dt = dt + "," + rangeEnd.getDate() + " " + rangeEnd.getTime();
                    }
                }else{
                    // A missing date means today and a missing time means now.
                    if(TextUtils.isEmpty(date)){
                        date = TimeFormate.formatYMD(Calendar.getInstance());
                    }
                    if(TextUtils.isEmpty(time)){
                        time = TimeFormate.coverTimeFormat(Calendar.getInstance().getTime(), TimeFormate.DateType.TIME);
                    }else{
                        // When the time has three parts, its seconds are replaced by the current
                        // ones, e.g. 08:30:00 read at a moment whose seconds are 17 becomes
                        // 08:30:17.
                        String secStr = TimeFormate.coverTimeFormat(Calendar.getInstance().getTime(), TimeFormate.DateType.SEC);
                        String[] strings = time.split(":");
                        if(strings.length > 2){
                            time = strings[0] + ":" + strings[1] + ":" + secStr;
                        }
                    }
                    dt = date + " " + time;
                }
                if (!TextUtils.isEmpty(dt)) {
                    // Only view, insert and remove are handled; any other intent gets no reply.
                    String intent = object.getIntent();
                    if ("view".equals(intent)) {
                        // For a single point, end stays 0, which AlarmDBManager reads as no upper
                        // bound, so every alarm from that moment on is listed.
                        long begin, end = 0;
                        if (dt.contains(",")) {
                            String[] dates = dt.split(",", 2);
                            begin = TimeFormate.getDateMillTime(dates[0], TimeFormate.yyyyMMddHHmmss);
                            end = TimeFormate.getDateMillTime(dates[1], TimeFormate.yyyyMMddHHmmss);
                        } else {
                            begin = TimeFormate.getDateMillTime(dt, TimeFormate.yyyyMMddHHmmss);
                        }
                        viewAlarmList(begin, end, listener);
                    } else if ("insert".equals(intent)) {
                        if (dt.contains(",")) {
                            // An insert keeps only the start of a range.
                            String[] dates = dt.split(",");
                            dt = dates[0];
                        }
                        AlarmEvent event = new AlarmEvent();
                        event.setDate(TimeFormate.getDateMillTime(dt, TimeFormate.yyyyMMddHHmmss)).setEvent(alarmInfo.getEvent());
                        insertAlarm(event, listener);
                    } else if ("remove".equals(intent)) {
                        long begin, end = 0;
                        if (dt.contains(",")) {
                            String[] dates = dt.split(",", 2);
                            begin = TimeFormate.getDateMillTime(dates[0], TimeFormate.yyyyMMddHHmmss);
                            end = TimeFormate.getDateMillTime(dates[1], TimeFormate.yyyyMMddHHmmss);
                        } else {
                            begin = TimeFormate.getDateMillTime(dt, TimeFormate.yyyyMMddHHmmss);
                            // A single point names a minute (its seconds are those of now, see
                            // above), so only the alarms within that minute are removed.
                            begin -= begin % 60000;
                            // E.g. a begin of 90500 ms becomes 60000 and end becomes 120000, so
                            // the query covers 60000 up to but not including 120000.
                            end = begin + 60000;
                        }
                        removeAlarms(begin, end, listener);
                    }
                } else {
                    SpeechAiResult spResult = new SpeechAiResult();
                    spResult.setDomain(DomainEnum.ALARM);
                    spResult.setResult(0);
                    spResult.setCode(0);
                    spResult.setMessage("对不起，记录日程失败");
                    listener.onResult(spResult);
                }
            }else{
                SpeechAiResult spResult = new SpeechAiResult();
                spResult.setDomain(DomainEnum.ALARM);
                spResult.setResult(0);
                spResult.setCode(0);
                spResult.setMessage("对不起，记录日程失败");
                listener.onResult(spResult);
            }
        }
    }

    private void viewAlarmList(long begin, long end, HandlerResultListener listener){
        // The list is null when no row falls in the window; otherwise the reply text has one line
        // per alarm, with its date first and then its event.
        List<AlarmEvent> list = alarmDBManager.queryAlarmList(begin, end);
        SpeechAiResult spResult = new SpeechAiResult();
        spResult.setDomain(DomainEnum.ALARM);
        if(null != list){
            StringBuilder builder = new StringBuilder("为你查询到的行程:\n");
            for(AlarmEvent event : list){
                builder.append(TimeFormate.formatYMDHMS(event.getDate())).append(" ").append(event.getEvent()).append("\n");
            }

            spResult.setResult(1);
            spResult.setObject(list);
            spResult.setMessage(builder.toString());
        }else{
            spResult.setResult(0);
            spResult.setCode(0);
            spResult.setMessage("抱歉，未找到日程记录");
        }
        listener.onResult(spResult);
    }

    private void insertAlarm(AlarmEvent event, HandlerResultListener listener){
        SpeechAiResult spResult = new SpeechAiResult();
        spResult.setDomain(DomainEnum.ALARM);
        try {
            alarmDBManager.insertAlarm(event);
            spResult.setResult(1);
            spResult.setMessage("小杰已为你记录日程");
            spResult.setObject(event);
        } catch (SQLException e) {
            e.printStackTrace();
            spResult.setResult(0);
            // The failure code is the exception's hash code, not a database error code.
            spResult.setCode(e.hashCode());
            spResult.setMessage("对不起，记录日程失败");
        }
        listener.onResult(spResult);
        // Rechecking after the reply starts the timer if the new alarm lies in the future.
        checkAlarmList();
    }

    private void removeAlarms(long begin, long end, HandlerResultListener listener){
        List<AlarmEvent> list = alarmDBManager.queryAlarmList(begin, end);
        SpeechAiResult spResult = new SpeechAiResult();
        spResult.setDomain(DomainEnum.ALARM);
        if(null != list){
            // Deletion stops at the first failed row, and the reply then reports the failure.
            for(AlarmEvent event : list){
                try {
                    alarmDBManager.deleteAlarm(event.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                    spResult.setCode(e.hashCode());
                    spResult.setMessage("对不起，删除日程失败");
                    break;
                }
            }
            // No message at this point means the loop met no failed delete, because the success
            // text is written only then.
            if (null == spResult.getMessage()) {
                spResult.setResult(1);
                // The reply names only the window's start, even when a range was given.
                spResult.setMessage("已删除" + TimeFormate.formatYMDHMS(begin)  + "的日程");
            }
        }else{
            spResult.setResult(0);
            spResult.setCode(0);
            spResult.setMessage("未找到可以删除的日程");
        }
        listener.onResult(spResult);
        checkAlarmList();
    }

    /**
     * Loads the alarms dated now or later; if there are any and no timer is running, it starts one
     * that ticks every second from now. A timer that is already running keeps going and reads the
     * replaced list on its next tick. With nothing pending, the timer is stopped.
     */
    private synchronized void checkAlarmList() {
        if (null != alarmDBManager) {
            eventList = alarmDBManager.queryAlarmList(Calendar.getInstance().getTimeInMillis(), 0);
            if (null != eventList) {
                if (mTimer == null) {
                    mTimer = new Timer();
                    // A cancelled TimerTask cannot be scheduled again, and stopTimer drops it, so
                    // a fresh task is made after each stop.
                    if (null == myTimerTask) {
                        myTimerTask = new MyTimerTask();
                    }
                    mTimer.schedule(myTimerTask, 0, 1000);
                }
            } else {
                stopTimer();
            }
        }
    }

    /**
     * Checks once per second whether a pending alarm is due and broadcasts it.
     */
    private class MyTimerTask extends TimerTask{

        /**
         * Set after an alarm fires, so that the next tick reloads the list before checking it.
         */
        private boolean isUpdate;

        @Override
        public void run() {
            AlarmEvent toHandlerEvent = null;
            // The list and the timer are read and changed under the same lock as checkAlarmList,
            // so an insert on another thread is not lost to a stop here.
            synchronized (AlarmImpl.this) {
                // After an alarm fires, the list is reloaded on the next tick rather than in the
                // same run, from the fired (first) alarm's date, so alarms due beside it stay.
                if(isUpdate){
                    if(null != alarmDBManager && null != eventList){
                        eventList = alarmDBManager.queryAlarmList(eventList.get(0).getDate(), 0);
                    }
                    isUpdate = false;
                }

                long timeMills = Calendar.getInstance().getTimeInMillis();
                if(null == eventList || eventList.size() <= 0){
                    // stopTimer takes the monitor already held here, which Java allows. Cancelling
                    // the timer from inside its own task lets this run finish.
                    stopTimer();
                    return;
                }
                // The list is in date order, so the first entry at or before now is the earliest
                // due alarm, and at most one alarm fires per tick.
                for(AlarmEvent event : eventList){
                    // An alarm is due once its date has come, even if no tick fell in its second.
                    if(event.getDate() <= timeMills){
                        toHandlerEvent = event;
                        break;
                    }
                }
            }

            // The broadcast and the delete run outside the lock. Receivers find the alarm as a
            // parcelable under alarm_event, inside the bundle stored as alarm_data.
            if(null != toHandlerEvent){
                Debug.w("AlarmImpl", "handler alarm event : " + toHandlerEvent.toString());
                Intent intent = new Intent("com.jieli.aimate.alarm_handler");
                Bundle bundle = new Bundle();
                bundle.putParcelable("alarm_event", toHandlerEvent);
                intent.putExtra("alarm_data", bundle);
                CommonUtil.getContext().sendBroadcast(intent);
                // Deleting the row keeps the reload on the next tick from returning this alarm
                // again.
                alarmDBManager.deleteAlarm(toHandlerEvent.getId());
                isUpdate = true;
            }
        }
    }

    /**
     * Cancels the task and the timer and clears both fields, so checkAlarmList builds new ones
     * when alarms appear again.
     */
    public synchronized void stopTimer(){
        if (null != myTimerTask) {
            myTimerTask.cancel();
            myTimerTask = null;
        }
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
