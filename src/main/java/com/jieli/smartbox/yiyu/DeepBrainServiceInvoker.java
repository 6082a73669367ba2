/*
 * Sends the user's spoken text to the DeepBrain ask endpoint and acts on the reply on the device.
 * A ServiceRequest is filled with the caller's account, a freshly built access token and the input
 * text, serialized with Gson, posted, and the reply is parsed back into a ServiceResponse. The raw
 * reply text then picks the action: replies mentioning audio become a Music playlist that is
 * announced by speech and played from a random entry, and replies carrying simpleViewData have
 * their text spoken. Speech, history and the player are all reached through the MainApplication
 * singleton.
 */
package com.jieli.smartbox.yiyu;

import android.util.Log;

import com.google.gson.Gson;
import com.jieli.audio.media_player.Music;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.bean.SpeechRecord;
import com.jieli.smartbox.util.RecordUtil;
import com.jieli.smartbox.yiyu.struct.AccessToken;
import com.jieli.smartbox.yiyu.struct.ApiAccount;
import com.jieli.smartbox.yiyu.struct.LinkResource;
import com.jieli.smartbox.yiyu.struct.NlpData;
import com.jieli.smartbox.yiyu.struct.ServiceRequest;
import com.jieli.smartbox.yiyu.struct.ServiceResponse;
import com.jieli.smartbox.yiyu.utils.AccessTokenUtils;
import com.jieli.smartbox.yiyu.utils.HttpRequestUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Holds only static members, so callers use ask directly without creating an instance.
 */
public class DeepBrainServiceInvoker {

    private static final String TAG = "[DeepBrainServiceInvoker]";

    private static final String REQUEST_URL = "http://192.168.16.30:8383/deep-brain-api/ask";
    /**
     * Endpoint that ask posts every request to.
     */
    private static final String PRODUCT_URL = "http://api.deepbrain.ai:8383/deep-brain-api/ask";

    private static final String TEST_URL = "http://test.api.deepbrain.ai:8383/deep-brain-api/ask";

    /**
     * Returns the parsed reply after speaking or playing it. Every exception, from the network
     * call, JSON parsing or the playlist building, is caught and logged here. The caller then gets
     * whatever response held at that point: null if the failure came before parsing, the parsed
     * object otherwise.
     */
    public static ServiceResponse ask(ApiAccount apiAccount, String strInput) throws Exception{
        ServiceRequest request = null;
        ServiceResponse response = null;

        try {
            // Create Request Object, Set RequestHead.
            request = new ServiceRequest();
            request.getRequestHead().setApiAccount(apiAccount);

            // Get AccessToken and set to RequestHead
            AccessToken accessToken = new AccessToken();
            // The nonce and created time must be set before the digest call, because that call
            // reads them back from the token and combines them with the robot id.
            accessToken.setNonce(AccessTokenUtils.generateNonceStr(32));
            accessToken.setCreatedTime(AccessTokenUtils.getCreated(new Date()));
            accessToken.setPrivateKey(AccessTokenUtils.doPasswordDigest(accessToken.getNonce(), accessToken.getCreatedTime(), apiAccount.getRobotId()));

            request.getRequestHead().setAccessToken(accessToken);

            // Set NlpData
            request.setNlpData(new NlpData());
            request.getNlpData().setInputText(strInput);

            Gson gson = new Gson();
            //调用接口
            String responseStr = HttpRequestUtils.httpInvoke(PRODUCT_URL, gson.toJson(request));
            Log.d("测试数据", "ask() : responseStr = " + responseStr);

            //Gson解析
            response = gson.fromJson(responseStr, ServiceResponse.class);
        //拿到返回结果
        if(!responseStr.isEmpty() && responseStr.contains("audio"))  {  //当音乐数据有值并不为空时
            // The branch is chosen by searching the raw JSON text, not the parsed fields. Each
            // resource's resAttrs is read by position (0, 2, 5, 6), so every list needs at least
            // seven entries; a shorter one makes get throw into the catch, and nothing is spoken
            // or played.
            List<LinkResource> linkResources = response.getCommandData().getLinkResources();  //拿到服务器返回的音乐数据集合
                Log.d("测试数据", "ask() : responseStr = " + linkResources.size() + "  " + linkResources.toString());
            List<Music> musics = new ArrayList<>();
            Music music;
            for (int i = 0; i < linkResources.size(); i ++){
                LinkResource linkResource = linkResources.get(i);  //拿到一项音乐数据
                // Positions 2 and 0 give text that falls back to 未知 when null. Positions 5 and 6
                // are parsed as integers and fall back to 0 when null or empty; a non-numeric
                // value makes parseInt throw into the catch. The loop index i is passed as each
                // entry's first argument.
                music = new Music(
                        i,
                        linkResource.getResName(),
                        linkResource.getResAttrs() != null && linkResource.getResAttrs().get(2).getAttrValue() != null ? linkResource.getResAttrs().get(2).getAttrValue() : "未知",
                        linkResource.getResAttrs() != null && linkResource.getResAttrs().get(5).getAttrValue() != null && linkResource.getResAttrs().get(5).getAttrValue().length() != 0 ? Integer.parseInt(linkResource.getResAttrs().get(5).getAttrValue()) : 0,
                        linkResource.getResAttrs() != null && linkResource.getResAttrs().get(6).getAttrValue() != null && linkResource.getResAttrs().get(6).getAttrValue().length() != 0 ? Integer.parseInt(linkResource.getResAttrs().get(6).getAttrValue()) : 0L,
                        linkResource.getResAttrs() != null && linkResource.getResAttrs().get(0).getAttrValue() != null ? linkResource.getResAttrs().get(0).getAttrValue() : "未知",
                              linkResource.getAccessURL() ,
                        null,
                        1
                );

                musics.add(music);
            }
            Random rand = new Random();
            // With four tracks, nextInt(4) gives 0 to 3. The same index names the spoken title and
            // the track played, so they match. An empty list makes nextInt throw, ending in the
            // catch.
            int index = rand.nextInt(musics.size());
            // The first keyword found wins, so a reply containing both 播放音乐 and 儿童故事 gets the song
            // phrasing.
            if (responseStr.contains("播放音乐") || responseStr.contains("歌曲名称播放") || responseStr.contains("儿歌欣赏")){  //当用户说 "播放音乐、歌曲名称播放、儿歌欣赏"等时
                MainApplication.getApplication().getSpeechAiHandler().speakText("我要唱"+ musics.get(index).getTitle()+"这首歌了");
            }else if(responseStr.contains("儿童笑话")){
                MainApplication.getApplication().getSpeechAiHandler().speakText("我要讲"+ musics.get(index).getTitle()+"这个笑话了");
            }else if (responseStr.contains("儿童故事") || responseStr.contains("格林童话")){
                MainApplication.getApplication().getSpeechAiHandler().speakText("我要讲"+ musics.get(index).getTitle()+"这个故事了");
            }else {
                MainApplication.getApplication().getSpeechAiHandler().speakText("播放"+ musics.get(index).getTitle());
            }
            RecordUtil.addRecord(new SpeechRecord(musics));

            // setData must run before play, because index points into this new list.
            MainApplication.getApplication().getJL_MusicPlayer().setData(musics);
            MainApplication.getApplication().getJL_MusicPlayer().play(index);

        }else if (!responseStr.isEmpty() && responseStr.contains("simpleViewData")) {  //chat
            // strip the leading "{tts=" and the trailing "}" from the parsed map's text
            String tts = response.getSimpleViewData().toString().substring(5, response.getSimpleViewData().toString().length() - 1);
            Log.d("测试数据", "ask:"+tts);
            // For example, a map printing as {tts=hello} has length 11, so substring(5, 10) yields
            // hello, which is then spoken.
            MainApplication.getApplication().getSpeechAiHandler().speakText(tts);
        }

        } catch (Exception e) {
            Log.d("测试数据", "ask() : Exception = " + e) ;
        }

        return response;
    }
}
