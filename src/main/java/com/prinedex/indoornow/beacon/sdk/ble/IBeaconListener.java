/*
 * Callback contract for a beacon scanner: one method receives raw Bluetooth advertisements and the
 * other receives parsed beacon readings.
 */
package com.prinedex.indoornow.beacon.sdk.ble;

import com.prinedex.indoornow.beacon.sdk.data.BeaconScanInfo;
import com.prinedex.indoornow.beacon.sdk.data.BluetoothScanInfo;

public interface IBeaconListener
{
	void onBluetoothScanned(BluetoothScanInfo bluetoothScanInfo);

	void onBeaconScanned(BeaconScanInfo beaconScanInfo);
}
