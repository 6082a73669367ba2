/*
 * Maps a parsed player command to an instruction code and a short message, then reports it
 * synchronously with no network request. The action type string selects the code; an empty or
 * unrecognised action yields UNKONW, and the listener is called once per call.
 */
package com.jieli.jl_ai.impl;

import android.text.TextUtils;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.player;
import com.jieli.jl_ai.bean.Instruction;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.Debug;
import com.jieli.jl_ai.util.DomainEnum;

public class PlayerImpl implements INluHandler<ResultsBean> {

    private String TAG = this.getClass().getSimpleName();

    /**
     * The payload is cast to player, so the request must carry one. Result is set to 1 before the
     * action is examined and stays 1 on every path, UNKONW included, so the outcome is told apart
     * by the instruction code.
     */
    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        SpeechAiResult result = new SpeechAiResult();
        result.setDomain(DomainEnum.getDoMain(object.getDomain()));
        player playerInfo = (player) object.getObject();
        Debug.e(TAG, "-----------------------onHandler-----------------" + playerInfo.getActionType());
        Instruction instruction = new Instruction();
        result.setResult(1);
        // An empty or null action type skips the switch and reports a parse-failure message
        // instead.
        if (!TextUtils.isEmpty(playerInfo.getActionType())) {
            String msg = "";
            switch (playerInfo.getActionType()) {
                case "previous":
                    instruction.setCode(Instruction.PLAYER_PREVIOUS);
                    msg = "播放上一曲";
                    break;
                case "next":
                    instruction.setCode(Instruction.PLAYER_NEXT);
                    msg = "播放下一曲";
                    break;
                case "play":
                    msg = "播放成功";
                    instruction.setCode(Instruction.PLAYER_PLAY);
                    break;
                case "pause":
                    instruction.setCode(Instruction.PLAYER_PAUSE);
                    msg = "暂停播放";
                    break;
                case "locate":
                    msg = "跳到指定播放位置";
                    instruction.setCode(Instruction.PLAYER_LOCATE);
                    break;
                case "setting":
                    instruction.setCode(Instruction.PLAYER_SETTING);
                    msg = "进入播放设置";
                    break;
                case "exitplayer":
                    msg = "退出播放器";
                    instruction.setCode(Instruction.PLAYER_EXIT);
                    break;
                default:
                    msg = "未知命令";
                    instruction.setCode(Instruction.UNKONW);
                    break;

            }
            result.setMessage(msg);
        } else {
            instruction.setCode(Instruction.UNKONW);
            result.setMessage("解析播放指令失败");
        }
        // The instruction is attached only once its code is final, then the result is delivered.
        result.setInstruction(instruction);
        listener.onResult(result);

    }

}
