package com.jieli.bluetooth;

/**
 * 错误码的根类。The library returns its codes as plain numbers:
 * 0 ok, 1 failed, 5 busy (send again), 12 RCSP off (setState(false)), 101 authentication failed,
 * 107 already connected, 109 no certification, 111 not the connected device,
 * 112 a connection is under way, 113 no such device or link.
 */
public class JL_BluetoothError {
}
