package com.jieli.bluetooth.rcsp;

/**
 * 命令回复. onRespond(ret, status) comes for every command: ret 0 answered, 1 failed (refused
 * or no answer in time), 5 busy (send again); status is the device's status byte (0 ok, 0xFF
 * when no answer came). onRespond(data) follows when the answer carries data.
 */
public class JL_BluetoothRcspRespond {

    public void onRespond(int ret, int status) {
    }

    public void onRespond(byte[] data) {
    }
}
