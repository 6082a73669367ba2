/*
 * Turns speech-recognition results, wake-ups and AI replies into spoken answers, music control,
 * volume changes and Bluetooth commands to the device. Wake-up pauses any playing music, and
 * spoken replies go through a message handler that either plays a local reply clip or hands text
 * to the speech manager, in chunks when it is long. Each AI result is stored under a numeric
 * utterance id, and when the speech with that id ends, its instruction is carried out. The flag
 * isNeedResume is shared by every path, so music is resumed only if this class paused it. A shared
 * recognition queue decides whether a result or error is the last pending one, and only that one
 * is answered.
 */
package com.jieli.smartbox;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;
import com.jieli.jl_ai.SpeechAiManager;
import com.jieli.jl_ai.baidu.bean.NluResult;
import com.jieli.jl_ai.baidu.bean.RecognizeResult;
import com.jieli.jl_ai.baidu.bean.WakeUpResult;
import com.jieli.jl_ai.baidu.util.IStatus;
import com.jieli.jl_ai.bean.Instruction;
import com.jieli.jl_ai.bean.MusicBean;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.SpeechAiListener;
import com.jieli.smartbox.bean.SpeechRecord;
import com.jieli.smartbox.task.PlayAudio;
import com.jieli.smartbox.task.PlayAudioListener;
import com.jieli.smartbox.util.AppUtil;
import com.jieli.smartbox.util.AsrQueue;
import com.jieli.smartbox.util.Logcat;
import com.jieli.smartbox.util.NetWorkUtil;
import com.jieli.smartbox.util.RecordUtil;
import com.jieli.smartbox.yiyu.DeepBrainServiceMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: Instruction play handler
 */
public class SpeechAiHandler implements SpeechAiListener, IStatus {
    private static String TAG = "SpeechAiHandler";
    private SpeechAiManager mSpeechAiManager;
    /**
     * Message type for queued speech requests; the other two message codes are never sent or
     * handled in this class.
     */
    private static final int MSG_SPEAK_TEXT = 1234;
    private static final int MSG_START_ARS = 1235;
    private static final int MSG_START_WAKEUP = 1236;
    /**
     * Utterance ids that onSpeechStatus and onSpeechError check by their string form, for example
     * "233" and "244", to send the device release command or schedule a resume.
     */
    public static final int ALARM_SPEAK_ID = 233;
    public static final int ERROR_NOTIFY_ID = 244;
    /**
     * Counter for result utterance ids; it is incremented before each use, so the first stored
     * result gets id "256".
     */
    private int speakSeq = 255;
    /**
     * Maps an utterance id string to the AI result waiting for that speech to finish; the entry is
     * removed once it has been handled.
     */
    private Map<String, SpeechAiResult> resultMap;
    private JL_MediaPlayer mJL_MusicPlayer;
    /**
     * True only after pauseAudioPlay paused music that was playing; resumePlay checks it so it
     * never starts music the user did not have on.
     */
    private boolean isNeedResume;
    private Handler mUIHandler;
    private SpeechRecord mSpeechRecord;
    /**
     * Non-null while the wake-up reply clip plays, which stops a second clip from starting over
     * it.
     */
    private PlayAudio mPlayAudio;

    /**
     * Uses the application-wide speech manager, so that manager must exist before this handler is
     * built.
     */
    public SpeechAiHandler() {
        this(MainApplication.getApplication().getSpeechAiManager());
    }

    public SpeechAiHandler(SpeechAiManager speechAiManager) {
        mSpeechAiManager = speechAiManager;
        resultMap = new HashMap<>();
        speakSeq = 255;
    }

    /**
     * Registers the playback callback so that a play or completion started elsewhere clears
     * isNeedResume; release unregisters it.
     */
    public void setMediaPlayer(JL_MediaPlayer mediaPlayer) {
        mJL_MusicPlayer = mediaPlayer;
        mJL_MusicPlayer.registerMusicPlayerCallback(jl_mediaPlayerCallback);
    }

    public void setUIHandler(Handler uiHandler) {
        mUIHandler = uiHandler;
    }

    /**
     * Records the pause only when music was actually playing, then stops any speech in progress so
     * the wake-up reply is not drowned out.
     */
    public void pauseAudioPlay() {
        if (mJL_MusicPlayer != null && mJL_MusicPlayer.isPlaying()) {
            isNeedResume = true;
            mJL_MusicPlayer.pause();
        }
        if (mSpeechAiManager != null) {
            mSpeechAiManager.stopTts();
        }
    }

    /**
     * playOrPause toggles the player, so this works only because isNeedResume says the player is
     * paused; the flag is cleared so a second call does nothing.
     */
    public void resumePlay() {
        if (isNeedResume) {
            if (mJL_MusicPlayer != null) {
                mJL_MusicPlayer.playOrPause();
            }
            isNeedResume = false;
        }
    }

    /**
     * Sends with arg1 left at 0, so the text is spoken with no utterance id and no stored result
     * is triggered when it ends. The speaker parameter is set on the shared synthesizer before
     * queuing.
     */
    public void speakText(String text) {
        if (mHandler != null) {
            SpeechSynthesizer.getInstance().setParam(SpeechSynthesizer.PARAM_SPEAKER, "4");
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SPEAK_TEXT, text));
        }
    }

    /**
     * A positive seq becomes the utterance id, which links the speech to a stored AI result or to
     * the alarm and error ids.
     */
    public void speakText(int seq, String text) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SPEAK_TEXT, seq, 0, text));
        }
    }

    /**
     * 播放语音的Handler（调用播放语音、AI智能）
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the thread whose Looper was current when this handler was created, so all
            // speech requests are serialized there; only MSG_SPEAK_TEXT is acted on.
            if (msg != null) {
                switch (msg.what) {
                    case MSG_SPEAK_TEXT: {
                        String speakStr = (String) msg.obj;
                        // Zero means no id was given, as when the single-argument speakText posts
                        // the message.
                        int seq = msg.arg1;
                        if (!TextUtils.isEmpty(speakStr)) {
                            Logcat.i("zzc", "speak text : " + speakStr + " ,seq = " + seq);
                            // Every non-empty reply is added to the chat record as a device
                            // message before it is spoken, including the short wake-up reply.
                            RecordUtil.addRecord(1, "宝宝", speakStr,
                                    Calendar.getInstance().getTimeInMillis());
                            if (mSpeechAiManager != null) {
                                int length = speakStr.length();
                                // Exactly 1024 characters still goes to the single-call path; only
                                // longer text is split.
                                if (length > 1024) {
                                    // 文本过长时分段合成，首段为余数部分，其余每段1024个字符
                                    List<SpeechSynthesizeBag> bags = new ArrayList<>();
                                    int count = length % 1024 == 0 ? length / 1024 : length / 1024 + 1;
                                    int index = 0;
                                    int start = 0;
                                    // For 2500 characters, count is 3, and end takes the values
                                    // 452, 1476 and 2500, giving segments of 452, 1024 and 1024
                                    // characters, and the last one is the one with i equal to 0.
                                    for (int i = count - 1; i >= 0; i--) {
                                        int end = length - i * 1024;
                                        String segment = speakStr.substring(
                                                start,
                                                end);
                                        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
                                        // Batch segments get utterance ids "0", "1" and so on;
                                        // the last one carries a positive seq, so onSpeechStatus
                                        // runs the stored result once the whole text is spoken.
                                        bag.setUtteranceId(String.valueOf(i == 0 && seq > 0 ? seq : index));
                                        bag.setText(segment);
                                        bags.add(bag);
                                        start = end;
                                        index++;
                                    }
                                    mSpeechAiManager.batchSpeak(bags);
                                } else {
                                    // The one-character wake reply is played from a bundled raw
                                    // clip instead of being synthesized, so no speech-status
                                    // callback follows it.
                                    if (speakStr.equals("在")) {
                                        playWakeUp();
                                    } else {
                                        // Without a positive seq no id is passed, and
                                        // onSpeechStatus finds no stored result for it.
                                        if (seq > 0) {
                                            mSpeechAiManager.speak(speakStr, String.valueOf(seq));
                                        } else {
                                            mSpeechAiManager.speak(speakStr);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage, which here
            // does nothing further.
            return false;
        }
    });
    /**
     * Reads the reply clip from raw resources each time; if reading fails or a clip is already
     * playing, nothing is played.
     */
    private void playWakeUp() {
        byte[] bytes = AppUtil.getFromRaw(MainApplication.getApplication(), R.raw.wakeup_reply);
        if (bytes != null && mPlayAudio == null) {
            mPlayAudio = new PlayAudio(bytes, playAudioListener);
            mPlayAudio.start();
        }
    }
    /**
     * Clears mPlayAudio when the clip finishes or fails, so the next wake-up can start a new clip.
     */
    private PlayAudioListener playAudioListener = new PlayAudioListener() {
        @Override
        public void playAudioStart() {
            Logcat.i(TAG, "start.");
        }

        @Override
        public void playAudioComplete() {
            Logcat.i(TAG, "Complete.");
            if (mPlayAudio != null) {
                mPlayAudio = null;
            }
        }

        @Override
        public void playAudioError(int errorCode, String errorMessage) {
            Logcat.i(TAG, "Error.");
            if (mPlayAudio != null) {
                mPlayAudio = null;
            }
        }
    };

    /**
     * Any play or completion event means the saved pause no longer holds, so the flag is dropped
     * and a later resumePlay will not toggle the player.
     */
    private JL_MediaPlayerCallback jl_mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicPlay() {
            super.onMusicPlay();
            if (isNeedResume) {
                isNeedResume = false;
            }
        }

        @Override
        public void onMusicCompletion() {
            super.onMusicCompletion();
            if (isNeedResume) {
                isNeedResume = false;
            }
        }
    };

    /**
     * 录音机的状态回调
     *
     * @param status 状态
     */
    @Override
    public void changeAsrStatus(int status) {
        // When recording starts or becomes ready, the clip reference is dropped so a later wake-up
        // is not blocked by it; the clip itself is not stopped here.
        switch (status) {
            case STATUS_ASR_START:
            case STATUS_ASR_READY:
                if (mPlayAudio != null) {
                    mPlayAudio = null;
                }
                break;
        }
    }

    @Override
    public void onAsrPartialResult(String[] result, RecognizeResult ret) {

    }

    @Override
    public void onAsrFinalResult(String[] result, RecognizeResult ret) {
        // Only the first candidate string is used; a null or empty array is ignored and nothing is
        // recorded.
        if (result != null && result.length > 0) {
            Logcat.w("zzc", "AsrFinalResult -- > " + result[0]);
            String stringResult = result[0];
            // Volume requests are handled locally: text that mentions sound or volume along with a
            // lower or raise phrase adjusts the music stream by one step and resumes paused music.
            // All other text, including volume text with no direction, is sent to
            // DeepBrainServiceMain.
            if (stringResult.contains("声音") || stringResult.contains("音量")) {
                if (stringResult.contains("小一点") || stringResult.contains("小点")
                        || stringResult.contains("减小")) {
                    AudioManager am = (AudioManager) MainApplication.getApplication()
                            .getSystemService(Context.AUDIO_SERVICE);
                    if (am != null) {
                        am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_ALLOW_RINGER_MODES);
                    }
                    // The wake-up paused the music, so a local volume command restarts it right
                    // away, because no AI reply will follow to do so.
                    resumePlay();
                } else if (stringResult.contains("大一点") || stringResult.contains("大点")
                        || stringResult.contains("增加") || stringResult.contains("加大")) {
                    AudioManager am = (AudioManager) MainApplication.getApplication()
                            .getSystemService(Context.AUDIO_SERVICE);
                    if (am != null) {
                        am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI);
                    }
                    resumePlay();
                } else {
                    // The request runs on a new thread so this recognition callback returns
                    // without waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DeepBrainServiceMain.deepBrainRequest(stringResult);
                        }
                    }).start();
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DeepBrainServiceMain.deepBrainRequest(stringResult);
                    }
                }).start();
            }
            // The user's words are recorded after the request is dispatched, so this record may
            // come before or after any reply, depending on timing.
            RecordUtil.addRecord(0,
                    "我",
                    stringResult,
                    Calendar.getInstance().getTimeInMillis());
        }
    }

    @Override
    public void onAsrOnlineNluResult(String s) {

    }

    @Override
    public void onAsrFinishError(int errorType, int errorCode, String s, String descMessage) {
        // Only logged; the spoken message below is chosen separately.
        String msg = "识别失败，错误码: " + errorType + " ,原因：" + descMessage;
        Logcat.w(TAG, msg);
        // Removes one pending entry from the shared queue; only when it becomes empty is the user
        // told of the failure, so older requests that fail stay silent.
        AsrQueue.getInstance().poll();
        if (AsrQueue.getInstance().isEmpty()) {
            Logcat.i("zzc", "send cmd a2 to device.");
            sendCmdToBtDevice(new byte[]{(byte) 0xa2});
            String text;
            // No network wins over the error type; error type 6 gets its own message, and every
            // other case gets the generic message.
            if (NetWorkUtil.checkNetworkIsAvailable() == false) {
                text = "网络好像出了点问题，请检测网络";
            } else if (errorType == 6) {
                text = "没有检测到声音";
            } else {
                text = "对不起，宝宝听不清楚你说什么";
            }
            // The error id makes onSpeechStatus schedule a resume 500 ms after this message ends.
            speakText(ERROR_NOTIFY_ID, text);
        } else {
            Logcat.w(TAG, "332 AsrQueue is not empty.");
        }
    }

    @Override
    public void onAsrLongFinish() {

    }

    @Override
    public void onAsrVolume(int volumePercent, int volume) {

    }

    @Override
    public void onAsrAudio(byte[] bytes, int offset, int length) {

    }

    @Override
    public void handlerNluResult(NluResult nluResult) {
        Logcat.i("获取的识别结果", nluResult.getOriginalJson());
    }

    /**
     * 设备Device功能端的回调
     *
     * @param result
     */
    @Override
    public void onSpeechAiResult(SpeechAiResult result) {
        Logcat.e(TAG, "SpeechAiResult result -->" + "restlt" + (result != null ? result.toString() : ""));
        if (result != null) {
            if (result.getInstruction() != null) {
                Logcat.e(TAG, "  instruction=" + result.getInstruction().toString());
            }
            // As with errors, only the result that empties the queue is spoken and acted on;
            // earlier ones are only logged.
            AsrQueue.getInstance().poll();
            if (AsrQueue.getInstance().isEmpty()) {
                // The result is stored before speaking so it is found by id when the speech ends.
                speakSeq++;
                resultMap.put(String.valueOf(speakSeq), result);
                String reply = result.getMessage();
                // A record set aside earlier is written now, ahead of the reply.
                if (mSpeechRecord != null) {
                    RecordUtil.addRecord(mSpeechRecord);
                    mSpeechRecord = null;
                }
                Logcat.i("zzc", " 233 send cmd a2 to device.");
                // Sent before speaking, both when there is a reply and when there is none.
                sendCmdToBtDevice(new byte[]{(byte) 0xa2});
                if (!TextUtils.isEmpty(reply)) {
                    speakText(speakSeq, reply);
                } else {
                    // Nothing to speak: the speech ends at once, so its instruction runs now.
                    onSpeechStatus(STATUS_SPEAK_END, String.valueOf(speakSeq));
                }
            } else {
                Logcat.w(TAG, " 233 AsrQueue is not empty.");
            }
        }
    }

    /**
     * 语音唤醒识别监听事件
     *
     * @param word   唤醒词
     * @param result 识别结果
     */
    @Override
    public void onWakeUpSuccess(String word, WakeUpResult result) {
        // Pausing first makes sure isNeedResume reflects music that was playing before the wake
        // word.
        pauseAudioPlay();
        RecordUtil.addRecord(0,
                "我",
                word,
                Calendar.getInstance().getTimeInMillis());

        String speakWord = "在";

        // The single-argument speakText gives no id, and the handler plays the reply clip for this
        // text instead of synthesizing it.
        speakText(speakWord);
    }

    @Override
    public void onWakeUpStop() {
    }

    @Override
    public void onWakeUpError(int status, String error, WakeUpResult result) {
    }

    @Override
    public void onWakeUpAudio(byte[] bytes, int offset, int length) {

    }

    /**
     * 语音定位监听事件
     *
     * @param location 位置信息
     */
    @Override
    public void onLocationResult(BDLocation location) {

    }

    /**
     * 提示信息
     *
     * @param tipMessage 提示内容
     * @param type       种类
     */
    @Override
    public void onLocationHotSpotMessage(String tipMessage, int type) {

    }

    @Override
    public void onLocationDiagnosticMessage(int status, int hotSpot, String s) {

    }

    /**
     * 语音合成状态回调
     *
     * @param status      状态
     * @param utteranceId
     */
    @Override
    public void onSynthesizeStatus(int status, String utteranceId) {
    }

    @Override
    public void onSynthesizeProgress(String utteranceId, byte[] data, int progress) {
    }

    /**
     * 语音播放状态回调
     *
     * @param status      状态
     * @param utteranceId 播放id
     */
    @Override
    public void onSpeechStatus(int status, String utteranceId) {
        // status = 8234 语音结束
        switch (status) {
            // Only the end-of-speech status is handled; other statuses are ignored.
            case STATUS_SPEAK_END:
                // Resumes at once whenever any utterance ends, unless an instruction below pauses
                // or replaces playback.
                resumePlay();
                Logcat.w("zzc", "utteranceId : " + utteranceId);
                // After an alarm announcement, or while the device is marked locked, the release
                // bytes are sent and the lock flag is cleared, so this happens once per lock.
                if (utteranceId.equals(String.valueOf(ALARM_SPEAK_ID)) ||
                        MainApplication.getApplication().isLockDevice()) {
                    Logcat.w("zzc", "22 send cmd : 0xa4 0x00");
                    sendCmdToBtDevice(new byte[]{(byte) 0xa4, 0x00});
                    MainApplication.getApplication().setLockDevice(false);
                }
                // Ids not in the map are batch segments, plain texts and the alarm or error ids;
                // for a batch, only the last segment carries the stored id.
                SpeechAiResult result = resultMap.get(utteranceId);
                if (result != null) {
                    if (result.getInstruction() != null) {
                        // The instruction runs only after the reply has been spoken, so music
                        // commands do not cut off the answer.
                        handlerAiResult(result);
                    } else {
                        // A result without an instruction tries to resume again half a second
                        // later; the call does something only if isNeedResume has been set again
                        // in that time.
                        if (mHandler != null) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resumePlay();
                                }
                            }, 500);
                        }
                    }
                    // The entry is removed so the same id cannot trigger the instruction twice.
                    resultMap.remove(utteranceId);
                } else {
                    if (utteranceId.equals(String.valueOf(ALARM_SPEAK_ID)) ||
                            utteranceId.equals(String.valueOf(ERROR_NOTIFY_ID))) {
                        if (mHandler != null) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resumePlay();
                                }
                            }, 500);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onSpeechProgress(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechError(String utteranceId, SpeechError error) {
        // A failed alarm or lock-time utterance still sends the release bytes, so the device is
        // not left waiting for a speech end that never comes.
        if (utteranceId.equals(String.valueOf(ALARM_SPEAK_ID)) || MainApplication.getApplication().isLockDevice()) {
            Logcat.w("zzc", "send cmd : 0xa4 0x00");
            sendCmdToBtDevice(new byte[]{(byte) 0xa4, 0x00});
            MainApplication.getApplication().setLockDevice(false);
        }
    }

    /**
     * Resets numbering so ids restart at 256, drops queued speech requests and delayed resumes,
     * and detaches from the player.
     */
    public void release() {
        speakSeq = 255;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mJL_MusicPlayer != null) {
            mJL_MusicPlayer.unregisterMusicPlayerCallback(jl_mediaPlayerCallback);
        }
    }

    /**
     * Function: 根据AI结果中的指令码控制音乐播放和音量
     *
     * @param result
     */
    private void handlerAiResult(final SpeechAiResult result) {
        if (result != null) {
            // Only a result value of 1 is acted on; any other value is logged with its code and
            // message.
            if (result.getResult() == 1) {
                Instruction instruction = result.getInstruction();
                if (instruction == null) {
                    Logcat.e(TAG, "instruction is null--->" + result.getCode());
                } else {
                    switch (instruction.getCode()) {
                        case Instruction.PLAYER_PLAY: // 播放音乐
                            // An empty or missing playlist is filled from the phone's music list
                            // before playing, so play has something to start.
                            if (mJL_MusicPlayer.getData() == null || mJL_MusicPlayer.getData().size() < 1) {
                                mJL_MusicPlayer.setData(mJL_MusicPlayer.getPhoneMusicList());
                            }
                            // Explicit play or pause commands clear the flag, so a later
                            // resumePlay does not toggle the player against the user's request.
                            isNeedResume = false;
                            mJL_MusicPlayer.play();
                            break;
                        case Instruction.PLAYER_EXIT: // 暂停播放音乐
                        case Instruction.PLAYER_PAUSE:
                            isNeedResume = false;
                            mJL_MusicPlayer.pause();
                            break;
                        case Instruction.PLAYER_PREVIOUS: // 上一首
                            if (mJL_MusicPlayer.getData() == null || mJL_MusicPlayer.getData().size() < 1) {
                                mJL_MusicPlayer.setData(mJL_MusicPlayer.getPhoneMusicList());
                            }
                            // The song name is read after switching, so the record names the new
                            // track.
                            mJL_MusicPlayer.playPrev();
                            String msg = "播放歌曲:" + mJL_MusicPlayer.getCurrentMusicName();
                            RecordUtil.addRecord(1, "宝宝", msg,
                                    Calendar.getInstance().getTimeInMillis());
                            break;
                        case Instruction.PLAYER_NEXT: // 下一首
                            if (mJL_MusicPlayer.getData() == null || mJL_MusicPlayer.getData().size() < 1) {
                                mJL_MusicPlayer.setData(mJL_MusicPlayer.getPhoneMusicList());
                            }
                            mJL_MusicPlayer.playNext();
                            String nextMsg = "播放歌曲:" + mJL_MusicPlayer.getCurrentMusicName();
                            RecordUtil.addRecord(1, "宝宝", nextMsg,
                                    Calendar.getInstance().getTimeInMillis());
                            break;
                        case Instruction.INSTRUCTION_VOLUME_UP: // 增大音量
                            AudioManager am = (AudioManager) MainApplication.getApplication()
                                    .getSystemService(Context.AUDIO_SERVICE);
                            if (am != null) {
                                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                        AudioManager.ADJUST_RAISE,
                                        AudioManager.FLAG_SHOW_UI);
                            }
                            resumePlay();
                            break;
                        case Instruction.INSTRUCTION_VOLUME_DOWM: // 减小音量
                            AudioManager am1 = (AudioManager) MainApplication.getApplication()
                                    .getSystemService(Context.AUDIO_SERVICE);
                            if (am1 != null) {
                                am1.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                        AudioManager.ADJUST_LOWER,
                                        AudioManager.FLAG_ALLOW_RINGER_MODES);
                            }
                            resumePlay();
                            break;
                        // All content requests share one path: a returned list becomes the
                        // playlist, a bare URL is played directly, and with no URLs the local
                        // playlist is played.
                        case Instruction.RADIO_OPEN:
                        case Instruction.RADIO_SEARCH:
                        case Instruction.RADIO_TUNE:
                        case Instruction.MUSIC_PLAY:
                        case Instruction.MUSIC_SEARCH:
                        case Instruction.MUSIC_RECOMMEND:
                        case Instruction.JOKE_SEARCH:
                        case Instruction.JOKE_PLAY:
                        case Instruction.STORY_SEARCH:
                        case Instruction.STORY_PLAY:
                        case Instruction.PERSON_GET:
                        case Instruction.PERSON_SEARCH:
                        case Instruction.NOVEL_DOWNLOAD:
                        case Instruction.NOVEL_PLAY:
                        case Instruction.NOVEL_RECOMMEND:
                        case Instruction.NOVEL_SEARCH:
                            Logcat.e(TAG, "musics play 1-- >");
                            // Music objects are converted only when at least one URL came back;
                            // getObject is cast to a list of MusicBean.
                            if (result.getUrls() != null && result.getUrls().size() >= 1) {
                                if (result.getObject() != null) {
                                    List<Music> list = new ArrayList<>();
                                    List<MusicBean> musicObjs = (List<MusicBean>) result.getObject();
                                    for (int i = 0; i < musicObjs.size(); i++) {
                                        Music music = new Music();
                                        MusicBean urlBean = musicObjs.get(i);
                                        music.setCoverUrl(urlBean.getCoverUrl());
                                        music.setLocal(1);
                                        music.setTitle(urlBean.getTitle());
                                        music.setUrl(urlBean.getUrl());
                                        music.setId(urlBean.getId());
                                        music.setDuration(urlBean.getDuration());
                                        music.setArtist(urlBean.getArtist());
                                        music.setAlbum(urlBean.getAlbum());
                                        list.add(music);
                                    }
                                    // Math.random gives a value in [0, 1), so with 5 items index
                                    // is 0 to 4; the chosen track is marked selected in the record
                                    // and played first.
                                    int index = (int) (Math.random() * list.size());
                                    SpeechRecord record = new SpeechRecord();
                                    record.setMusicList(list);
                                    record.setType(2);
                                    list.get(index).setSelected(true);
                                    RecordUtil.addRecord(record);
                                    // Replaces the player's playlist with the returned items, so
                                    // previous and next then move through these results.
                                    mJL_MusicPlayer.setData(list);
                                    mJL_MusicPlayer.play(index);
                                } else {
                                    // With no music objects, only the first URL is played.
                                    mJL_MusicPlayer.play(result.getUrls().get(0).toString());
                                }
                            } else {
                                // Same fallback as a plain play command: the phone list is loaded
                                // only when the player has no data.
                                if (mJL_MusicPlayer.getData() == null || mJL_MusicPlayer.getData().size() < 1) {
                                    mJL_MusicPlayer.setData(mJL_MusicPlayer.getPhoneMusicList());
                                }
                                mJL_MusicPlayer.play();
                            }
                            break;
                    }
                }
            } else {
                String msg = "onSpeechAiResult 错误码：" + result.getCode() + ", 原因：" + result.getMessage();
                Logcat.w(TAG, msg);
            }
        }
    }

    /**
     * 给设备发送指令
     *
     * @param cmdBytes 字节数组指令
     */
    public void sendCmdToBtDevice(byte[] cmdBytes) {

        // Each call gets the Bluetooth instance for the application and sends the raw bytes; both
        // respond callbacks only call the base class, so the device's answer is not checked here.
        JL_BluetoothRcsp.instantiate(MainApplication.getApplication()).sendCommandToDevice(cmdBytes,
                new JL_BluetoothRcspRespond() {
                    @Override
                    public void onRespond(int ret, int status) {
                        super.onRespond(ret, status);
                    }

                    @Override
                    public void onRespond(byte[] respond) {
                        super.onRespond(respond);
                    }
                });
    }

}
