/*
 * Turns an instruction-domain NLU result into a SpeechAiResult for the listener. The handler reads
 * the domain and intent from the ResultsBean. It maps each known intent string to an Instruction
 * code and a Chinese display message. The parsed instruction bean goes through unchanged as the
 * result object. The listener gets one synchronous call per bean, unless an exception is thrown
 * first.
 */
package com.jieli.jl_ai.impl;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.instruction;
import com.jieli.jl_ai.bean.Instruction;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.DomainEnum;

public class InstructionImpl implements INluHandler<ResultsBean> {

    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        //处理结果
        SpeechAiResult result = new SpeechAiResult();
        // The domain string is mapped through DomainEnum before any intent handling, so it is set
        // whichever intent follows.
        result.setDomain(DomainEnum.getDoMain(object.getDomain()));
        // getObject() must hold an instruction bean, otherwise this cast throws and the listener
        // is never called.
        instruction instructionData = (instruction) object.getObject();
        //设置意图
        Instruction instruction = new Instruction();
        String msg = "";
        // A null intent makes this string switch throw a NullPointerException. Matching is exact
        // and case-sensitive, so "Next" falls to default.
        switch (object.getIntent()) {
            case "next":
                //  下一个
                msg = "下一个";
                instruction.setCode(Instruction.INSTRUCTION_NEXT);
                break;
            case "previous":
                //  上一个
                msg = "上一个";
                instruction.setCode(Instruction.INSTRUCTION_PREVIOUS);
                break;
            case "pause":
                //  暂停
                msg = "暂停";
                instruction.setCode(Instruction.INSTRUCTION_PAUSE);
                break;
            case "stop":
                //  停止
                msg = "停止";
                instruction.setCode(Instruction.INSTRUCTION_STOP);
                break;
            case "close":
                //  关闭
                msg = "关闭";
                instruction.setCode(Instruction.INSTRUCTION_CLOSE);
                break;
            case "open":
                //  打开
                msg = "打开";
                instruction.setCode(Instruction.INSTRUCTION_OPEN);
                break;
            case "quit":
                //  离开
                msg = "离开";
                instruction.setCode(Instruction.INSTRUCTION_QUIT);
                break;
            case "back_home":
                //  返回首页
                msg = "返回首页";
                instruction.setCode(Instruction.INSTRUCTION_BACK_HOME);
                break;
            case "return":
                //  返回
                msg = "返回";
                instruction.setCode(Instruction.INSTRUCTION_RETURN);
                break;
            case "yes":
                //  是
                msg = "是";
                instruction.setCode(Instruction.INSTRUCTION_YES);
                break;
            case "no":
                //  否
                msg = "否";
                instruction.setCode(Instruction.INSTRUCTION_NO);
                break;
            case "select":
                //  选择
                msg = "选择";
                instruction.setCode(Instruction.INSTRUCTION_SELECT);
                break;
            case "view":
                //  查看
                msg = "查看";
                instruction.setCode(Instruction.INSTRUCTION_VIEW);
                break;
            case "refresh":
                //  刷新
                msg = "刷新";
                instruction.setCode(Instruction.INSTRUCTION_REFRESH);
                break;
            case "clear":
                //  清空
                msg = "清空";
                instruction.setCode(Instruction.INSTRUCTION_CLEAR);
                break;
            case "volume_up":
                //  音量加
                msg = "音量加";
                instruction.setCode(Instruction.INSTRUCTION_VOLUME_UP);
                break;
            case "volume_down":
                //  音量减
                msg = "音量减";
                instruction.setCode(Instruction.INSTRUCTION_VOLUME_DOWM);
                break;
            case "mute":
                //  静音
                msg = "静音";
                instruction.setCode(Instruction.INSTRUCTION_MUTE);
                break;
            // An unrecognised intent still produces a full result, carrying the UNKONW code and
            // the "未知命令" message.
            default:
                msg = "未知命令";
                instruction.setCode(Instruction.UNKONW);
        }

        result.setMessage(msg);
        // Every intent, unknown ones included, reports result 0x0001, so callers must check the
        // instruction code to detect an unrecognised command.
        result.setResult(0x0001);
        result.setInstruction(instruction);
        // The bean cast above is passed through, so callers get the parsed domain data alongside
        // the code.
        result.setObject(instructionData);
        listener.onResult(result);
    }


}
