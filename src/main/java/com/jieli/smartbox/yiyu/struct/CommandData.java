/*
 * Holds the command part of a service reply, both text answers and linked resource lists. Strings
 * start empty and the three lists are created in the constructor. When Gson builds an instance
 * through this no-argument constructor, fields missing from the JSON keep these defaults rather
 * than becoming null. ask reads linkResources from here, and deepBrainRequest branches on
 * dataType.
 */
package com.jieli.smartbox.yiyu.struct;

import java.util.ArrayList;
import java.util.List;

public class CommandData {
    private String inputText = "";
    private String command = "";
    /**
     * Never null after construction unless a setter or the parsed JSON sets it so.
     */
    private List<CommonAttribute> commandAttrs = null; //commandAttributes

    /**
     * deepBrainRequest compares this case-insensitively with "text" and "hylink"; the empty
     * default matches neither.
     */
    private String dataType = "";	//text/hylink
    private boolean isAsk = false;	//是否需要继续问

    //Text数据区
    private String ttsText = "";
    /**
     * A 1024-byte zero-filled buffer until replaced; its length says nothing about real audio.
     */
    private byte[] ttsAudio = new byte[1024];

    //海阔资源数据区-Resources
    private String linkType = "";
    private List<TextResource> textResources = null;

    private List<LinkResource> linkResources = null;


    public CommandData() {

        commandAttrs = new ArrayList<>();
        textResources = new ArrayList<>();
        linkResources = new ArrayList<>();
    }

    public String getInputText() {
        return inputText;
    }
    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public String getCommand() {
        return command;
    }
    public void setCommand(String command) {
        this.command = command;
    }

    public List<CommonAttribute> getCommandAttrs() {
        return commandAttrs;
    }
    public void setCommandAttrs(List<CommonAttribute> commandAttrs) {
        this.commandAttrs = commandAttrs;
    }

    public String getDataType() {
        return dataType;
    }
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Returns false when the reply does not set the flag.
     */
    public boolean getIsAsk() {
        return isAsk;
    }
    public void setIsAsk(boolean isAsk) {
        this.isAsk = isAsk;
    }

    //Text数据区
    public String getTtsText() {
        return ttsText;
    }
    public void setTtsText(String ttsText) {
        this.ttsText = ttsText;
    }

    public byte[] getTtsAudio() {
        return ttsAudio;
    }
    public void setTtsAudio(byte[] audio) {
        this.ttsAudio = audio;
    }

    //海阔资源数据区
    public String getLinkType() {
        return linkType;
    }
    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public List<TextResource> getTextResources() {
        return textResources;
    }

    public void setTextResources(List<TextResource> textResources) {
        this.textResources = textResources;
    }

    public List<LinkResource> getLinkResources() {
        return linkResources;
    }

    /**
     * Replaces the whole list reference; ask iterates whatever list this holds.
     */
    public void setLinkResource(List<LinkResource> linkResources) {
        this.linkResources = linkResources;
    }
}
