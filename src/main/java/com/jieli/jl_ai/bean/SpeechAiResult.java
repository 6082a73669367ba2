/*
 * Carries what a skill hands back after handling one NLU result: status and code, reply text,
 * domain, and optionally an instruction, a list of URLs, and a free-form object whose type depends
 * on the case. Every field has a plain getter and setter with no checks, so unset fields read as 0
 * or null.
 */
package com.jieli.jl_ai.bean;

import com.jieli.jl_ai.util.DomainEnum;

import java.net.URL;
import java.util.List;

/**
 * 技能处理结果：result 1 成功 / 0 失败，message 为回复语，instruction 为要执行的指令，
 * urls 为要播放的地址（此时 object 为 List<MusicBean>）
 */
public class SpeechAiResult {

    private int result;
    private int code;
    private String message;
    /**
     * Null until set. DomainEnum.getDoMain also returns null for an unknown name, so a null here
     * can come from that lookup.
     */
    private DomainEnum domain;
    /**
     * Declared as Object, so readers must cast it. An instanceof check avoids a ClassCastException
     * when a skill stored some other type.
     */
    private Object object;
    private Instruction instruction;
    /**
     * Holds java.net.URL values, so building each entry means handling MalformedURLException.
     */
    private List<URL> urls;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DomainEnum getDomain() {
        return domain;
    }

    public void setDomain(DomainEnum domain) {
        this.domain = domain;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    public List<URL> getUrls() {
        return urls;
    }

    public void setUrls(List<URL> urls) {
        this.urls = urls;
    }

    @Override
    public String toString() {
        return "SpeechAiResult{" +
                "result=" + result +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", domain=" + domain +
                ", instruction=" + instruction +
                ", urls=" + urls +
                ", object=" + object +
                '}';
    }
}
