/*
 * Text answer entry: a TTS string plus an audio byte buffer that starts 16 bytes long and
 * zero-filled.
 */
package com.jieli.smartbox.yiyu.struct;

public class TextResource {
    private String	ttsText = "";
    private byte[]	ttsAudio = new byte[16];

    public String getTtsText() {
        return ttsText;
    }

    public void setTtsText(String ttsText) {
        this.ttsText = ttsText;
    }


    public byte[] getTtsAudio() {
        return ttsAudio;
    }

    public void setTtsAudio(byte[] ttsAudio) {
        this.ttsAudio = ttsAudio;
    }
}
