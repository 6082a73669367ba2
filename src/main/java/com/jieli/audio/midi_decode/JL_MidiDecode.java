/*
 * Converts a MIDI file to a WAV file through the native jlaudio library; the constructor first
 * initializes the native module and has JL_Assets copy the out_spi_all.info asset into
 * spiInfoPath, where each conversion reads it.
 */
package com.jieli.audio.midi_decode;

import android.content.Context;
import android.os.Environment;

import com.jieli.audio.base.JL_Assets;

public class JL_MidiDecode {

    private static final String spiInfoPath = Environment.getExternalStorageDirectory().getPath() + "/jl_spi_info/";

    static {
        System.loadLibrary("jlaudio");
    }

    public JL_MidiDecode(Context ctx) {
        jniModuleInitialize();
        JL_Assets jl_assets = new JL_Assets(ctx);

        jl_assets.copyFileToDest("out_spi_all.info", spiInfoPath);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        jniModuleFinalize();
    }

    /**
     * Points the native call at the info file under spiInfoPath, so the constructor's copy must
     * already be there; the native status code is returned unchanged.
     */
    public int midiToWav(String fileMidi, String fileSave, int samples) {

        return midiToWav(fileMidi, fileSave, samples, spiInfoPath + "out_spi_all.info");
    }

    public native int midiToWav(String pathMidi, String pathSave, int samples, String spiInfo);
    native int jniModuleInitialize();
    native void jniModuleFinalize();
}
