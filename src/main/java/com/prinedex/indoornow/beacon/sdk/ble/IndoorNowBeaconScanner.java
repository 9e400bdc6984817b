/*
 * Runs a Bluetooth LE scan on the default adapter with this object as the callback, and passes
 * each result to the listener: first as raw Bluetooth data, then, when BeaconUtil.isIBeacon
 * accepts the scan record, as a parsed BeaconScanInfo. The scanning flag keeps repeated start or
 * stop calls from reaching the adapter more than once.
 */
package com.prinedex.indoornow.beacon.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.prinedex.indoornow.beacon.sdk.data.BeaconScanInfo;
import com.prinedex.indoornow.beacon.sdk.data.BluetoothScanInfo;
import com.prinedex.indoornow.beacon.sdk.util.BeaconUtil;
import com.prinedex.indoornow.beacon.sdk.util.BluetoothUtil;

import java.nio.BufferUnderflowException;

public class IndoorNowBeaconScanner implements BluetoothAdapter.LeScanCallback
{
	private IBeaconListener listener;
	private boolean scanning;

	public IndoorNowBeaconScanner(IBeaconListener listener) {
		this.listener = listener;
	}
	
	public void startBeaconScan() {
		if (scanning == false)
		{
			// The flag is set only when a scan starts: with Bluetooth off, a later call tries again.
			if(BluetoothUtil.isBluetoothEnabled()) {
				scanning = true;
				BluetoothAdapter.getDefaultAdapter().startLeScan(this);			
			}
		}
	}
	
	public void stopBeaconScan() {
		if (scanning == true)
		{
			// The flag is cleared before stopLeScan, so even if that call throws, a later
			// startBeaconScan can run again.
			scanning = false;
			try
			{
				BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public boolean isBeaconScanStarted() {
		return scanning;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		BluetoothScanInfo bluetoothScanInfo = new BluetoothScanInfo(device, rssi, scanRecord);
		listener.onBluetoothScanned(bluetoothScanInfo);
		
		if (BeaconUtil.isIBeacon(scanRecord))
		{
			try
			{
				// A record that passes isIBeacon but is too short for the parser's ByteBuffer
				// reads throws BufferUnderflowException; only the beacon callback is skipped,
				// because onBluetoothScanned has already fired.
				BeaconScanInfo beaconScanInfo = new BeaconScanInfo(bluetoothScanInfo);
				listener.onBeaconScanned(beaconScanInfo);				
			}
			catch (BufferUnderflowException e)
			{
				e.printStackTrace();
			}
		}
	}
}
