/*
 * Background service that runs the beacon scanner for its whole life and turns sightings of the
 * event's beacons into stored events. A beacon counts only when its major equals the configured
 * value, and its minor becomes a promotion id. An id is handed on at most once per service
 * instance, and never when shared values already hold an entry under it. Each new id is stored
 * through GimbalDAO first, then EventReceiver is called directly in the same thread.
 */
package com.valmerel.ksola2019b.Beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prinedex.indoornow.beacon.sdk.ble.IBeaconListener;
import com.prinedex.indoornow.beacon.sdk.ble.IndoorNowBeaconScanner;
import com.prinedex.indoornow.beacon.sdk.data.BeaconScanInfo;
import com.prinedex.indoornow.beacon.sdk.data.BluetoothScanInfo;
import com.valmerel.ksola2019b.util.BudUtil;

import java.util.HashSet;
import java.util.Set;

public class AppService extends Service implements IBeaconListener {

	/**
	 * These static flags are visible to other classes; background is copied into each stored
	 * event.
	 */
	public static boolean background = true;
	public static boolean _showVisit;

	private IndoorNowBeaconScanner scanner;
	/**
	 * This set lives only as long as this service instance, so a restarted service can hand an id
	 * on again.
	 */
	private final Set<String> handedOn = new HashSet<>(); // promotion ids handed on in this run

	@Override
	public void onCreate() {
		super.onCreate();
		scanner = new IndoorNowBeaconScanner(this);
		// Scanning starts as soon as the service is created and stops in onDestroy. onBind returns
		// null, so the service can be started but not bound.
		scanner.startBeaconScan();
	}

	@Override
	public void onDestroy() {
		scanner.stopBeaconScan();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onBluetoothScanned(BluetoothScanInfo bluetoothScanInfo) {
	}

	@Override
	public void onBeaconScanned(BeaconScanInfo beaconScanInfo) {
		if (beaconScanInfo.getMajor() != BudUtil.beaconMajor) {
			return;
		}
		// Example: a beacon with the configured major and minor 12 gives id "12". The add into
		// handedOn succeeds once, so a later sighting of minor 12 fails the add and returns.
		String id = String.valueOf(beaconScanInfo.getMinor());
		// EventReceiver stores a visited promotion id under its own key.
		if (!BudUtil.getShareValue(this, id).isEmpty() || !handedOn.add(id)) {
			return;
		}
		// The event is stored at the head of the saved list, together with the current background
		// flag.
		GimbalDAO.addEvent(this, new GimbalEvent(id, background));
		// handled now, so that the receiver's newest event is this one
		new EventReceiver().onReceive(this, new Intent(this, EventReceiver.class));
	}
}
