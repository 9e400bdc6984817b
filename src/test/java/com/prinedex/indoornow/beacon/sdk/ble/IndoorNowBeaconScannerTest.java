/*
 * Checks that IndoorNowBeaconScanner registers an LE scan callback only while Bluetooth is enabled
 * and unregisters it on stop. While registered, it passes every advertisement to
 * onBluetoothScanned but only iBeacon records to onBeaconScanned. Robolectric's shadow adapter
 * hands back the registered callback, so the test plays the radio by calling onLeScan itself.
 * BeaconScanInfoTest and AppServiceTest also import the iBeacon helper to build their
 * advertisements.
 */
package com.prinedex.indoornow.beacon.sdk.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.prinedex.indoornow.beacon.sdk.data.BeaconScanInfo;
import com.prinedex.indoornow.beacon.sdk.data.BluetoothScanInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndoorNowBeaconScannerTest {

    /** An iBeacon advertisement: flags, Apple manufacturer data, uuid 01..10, major, minor, power -59. */
    public static byte[] iBeacon(int major, int minor) {
        // Major and minor are written big-endian, high byte first. Each cast keeps only the low 8
        // bits, so 8200 (0x2008) becomes 0x20, 0x08, and any value above 65535 loses its upper
        // bits.
        byte[] r = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                (byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, -59};
        return r;
    }

    @Test
    public void scansAndPassesOnlyIBeacons() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothScanInfo> all = new ArrayList<>();
        List<BeaconScanInfo> beacons = new ArrayList<>();
        IndoorNowBeaconScanner scanner = new IndoorNowBeaconScanner(new IBeaconListener() {
            public void onBluetoothScanned(BluetoothScanInfo info) { all.add(info); }
            public void onBeaconScanned(BeaconScanInfo info) { beacons.add(info); }
        });

        // Bluetooth off: no scan; once it is on, the next start scans
        shadowOf(adapter).setEnabled(false);
        // With Bluetooth disabled the start must leave the scanner stopped. The second call shows
        // that a later start tries again instead of staying refused.
        scanner.startBeaconScan();
        assertFalse(scanner.isBeaconScanStarted());
        shadowOf(adapter).setEnabled(true);
        scanner.startBeaconScan();
        assertTrue(scanner.isBeaconScanStarted());
        // getSingleLeScanCallback needs exactly one registered callback, so the refused start must
        // not have registered one.
        BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        radio.onLeScan(device, -60, iBeacon(8200, 101));
        // This record holds only flags and a name. It must reach onBluetoothScanned but not
        // onBeaconScanned.
        radio.onLeScan(device, -70, new byte[]{0x02, 0x01, 0x06, 0x03, 0x09, 'a', 'b'});

        // Both sightings reach the raw listener in arrival order, so the second carries rssi -70.
        // Only the first counts as a beacon.
        assertEquals(2, all.size());
        assertEquals(-70, all.get(1).getRssi());
        assertEquals(1, beacons.size());
        BeaconScanInfo b = beacons.get(0);
        // The sixteen bytes 1..16 come back as uppercase hex grouped 8-4-4-4-12.
        assertEquals("01020304-0506-0708-090A-0B0C0D0E0F10", b.getUuid());
        assertEquals(8200, b.getMajor());
        assertEquals(101, b.getMinor());
        // The -59 comes from the last byte of the advertisement, not from the -60 the radio
        // measured.
        assertEquals(-59, b.getMeasuredRssi());
        assertEquals("00:11:22:33:44:55", b.getBssid());

        // Stopping must remove the callback from the adapter, leaving none registered.
        scanner.stopBeaconScan();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
