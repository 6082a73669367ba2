/*
 * Maps a vehicle control intent to an instruction code and a short message and reports it at once,
 * passing the domain bean along unchanged. No network call is made: the listener is called
 * synchronously from onHandler, once per call.
 */
package com.jieli.jl_ai.impl;

import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.domain.vehicle_instruction;
import com.jieli.jl_ai.bean.Instruction;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.util.DomainEnum;

public class VehicleInstructionImpl implements INluHandler<ResultsBean> {

    @Override
    public void onHandler(ResultsBean object, HandlerResultListener listener) {
        // object is used without a null check, so callers must pass a non-null result whose
        // payload is the vehicle instruction bean.
        SpeechAiResult result = new SpeechAiResult();
        result.setDomain(DomainEnum.getDoMain(object.getDomain()));
        vehicle_instruction vehicleInstruction = (vehicle_instruction) object.getObject();
        Instruction instruction = new Instruction();
        String intent = object.getIntent();
        String msg;
        switch (intent) {
            case "open":
                //打开
                msg = "打开";
                instruction.setCode(Instruction.VEHICLE_INSTRUCTION_OPEN);
                break;
            case "close":
                //关闭
                msg = "关闭";
                instruction.setCode(Instruction.VEHICLE_INSTRUCTION_CLOSE);
                break;
            case "view":
                //查看
                msg = "看设备状态";
                instruction.setCode(Instruction.VEHICLE_INSTRUCTION_VIEW);
                break;
            case "set_ac":
                //空调
                msg = "设置空调";
                instruction.setCode(Instruction.VEHICLE_INSTRUCTION_SET_AC);
                break;
            case "call":
                //拨打蓝牙电话
                msg = "拨打蓝牙电话";
                instruction.setCode(Instruction.VEHICLE_INSTRUCTION_CALL);
                break;
            case "answer":
                //接听蓝牙电话
                msg = "接听蓝牙电话";
                instruction.setCode(Instruction.VEHICLE_INSTRUCTION_ANSWER);
                break;
            case "hang":
                //挂断蓝牙电话
                msg = "挂断蓝牙电话";
                instruction.setCode(Instruction.VEHICLE_INSTRUCTION_HANG);
                break;
            // An unknown intent still reports result 1, so callers must check the instruction code
            // to tell it apart from a real command.
            default:
                msg = "未知命令";
                instruction.setCode(Instruction.UNKONW);
                break;
        }
        // Message, result flag, instruction and bean are all set before the single listener call.
        result.setMessage(msg);
        result.setResult(1);
        result.setInstruction(instruction);
        result.setObject(vehicleInstruction);
        listener.onResult(result);
    }
}
