/*
 * Holds one raw Bluetooth scan result: the device, its signal strength and the advertisement
 * bytes. All three are set once in the constructor and read only through getters.
 */
package com.prinedex.indoornow.beacon.sdk.data;

import android.bluetooth.BluetoothDevice;

public class BluetoothScanInfo
{
	private BluetoothDevice device;
	private int rssi;
	private byte[] scanRecord;

	public BluetoothScanInfo(BluetoothDevice device, int rssi, byte[] scanRecord) {
		this.device = device;
		this.rssi = rssi;
		this.scanRecord = scanRecord;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public int getRssi() {
		return rssi;
	}

	public byte[] getScanRecord() {
		return scanRecord;
	}
}
