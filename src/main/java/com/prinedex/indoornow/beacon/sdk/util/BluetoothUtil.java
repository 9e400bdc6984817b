/*
 * Reports whether Bluetooth is switched on. A device with no default adapter counts as disabled.
 */
package com.prinedex.indoornow.beacon.sdk.util;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
