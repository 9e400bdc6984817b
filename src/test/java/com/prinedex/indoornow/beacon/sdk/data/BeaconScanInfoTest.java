/*
 * Checks that BeaconScanInfo, built from a BluetoothScanInfo, classifies a scan record and reads
 * the iNOW sensor and firmware records that follow the iBeacon part. It also checks that the
 * parsed object survives a Parcel round trip. The parse helper joins several advertisement blocks
 * into one record, as one scan would report them.
 */
package com.prinedex.indoornow.beacon.sdk.data;

import static com.prinedex.indoornow.beacon.sdk.ble.IndoorNowBeaconScannerTest.iBeacon;
import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BeaconScanInfoTest {

    /**
     * Blocks are concatenated in the order given. Every parse uses the same device and an rssi of
     * -79, and the distance check depends on that rssi.
     */
    private static BeaconScanInfo parse(byte[]... blocks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : blocks) out.write(b, 0, b.length);
        return new BeaconScanInfo(new BluetoothScanInfo(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), -79, out.toByteArray()));
    }

    @Test
    public void parsesINowRecordsAndParcels() {
        // iNOW-Old: sensors (illuminance 100, -5 degrees, humidity 40, battery raw 171, major 8200 minor 7), firmware 3
        BeaconScanInfo old = parse(iBeacon(1, 2),
                new byte[]{0x0C, 0x16, 0x20, 0x18, 100, -5, 40, (byte) 171, 1, 0x20, 0x08, 0, 7},
                new byte[]{0x04, 0x16, 0x21, 0x18, 3});
        assertEquals(BeaconScanInfo.BeaconType.INOW_OLD, old.getBeaconType());
        assertEquals(100, old.getIlluminanceValue());
        assertEquals(-5.0, old.getTemperatureValue(), 0);
        assertTrue(old.isTemperatureSensorOn());
        assertEquals(40, old.getHumidityValue());
        // The record carries 171 but the level read back is 95. Battery is therefore converted
        // rather than copied, unlike the big record, whose 80 comes back unchanged.
        assertEquals(95, old.getBatteryLevel());
        // The asserted 8200 and 7 come from the sensor record, not from iBeacon(1, 2). The sensor
        // record's major and minor take precedence over the iBeacon ones.
        assertEquals(8200, old.getMajor());
        assertEquals(7, old.getMinor());
        assertEquals(3, old.getFirmwareVersion());
        // The expected 10.0 follows from the -79 rssi given in parse and the -59 power byte of the
        // iBeacon part.
        assertEquals(10.0, old.getDistance(), 0.001);

        // iNOW-Big: illuminance 200, 23.45 degrees, humidity 55, battery 80, firmware 7
        BeaconScanInfo big = parse(iBeacon(1, 2), new byte[]{0x06, 0x09, 'i', 'N', 'O', 'W', 'B'},
                new byte[]{0x13, 0x16, 0x20, 0x18, (byte) 200, 23, 45, 55, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0});
        assertEquals(BeaconScanInfo.BeaconType.INOW_BIG, big.getBeaconType());
        assertEquals("iNOWB", big.getDeviceName());
        assertEquals(200, big.getIlluminanceValue());
        assertEquals(23.45, big.getTemperatureValue(), 0.001);
        assertEquals(55, big.getHumidityValue());
        assertEquals(80, big.getBatteryLevel());
        assertEquals(7, big.getFirmwareVersion());

        // A flags-only record carries no beacon data and is classified NOT_BEACON.
        assertEquals(BeaconScanInfo.BeaconType.NOT_BEACON, parse(new byte[]{0x02, 0x01, 0x06}).getBeaconType());

        Parcel parcel = Parcel.obtain();
        old.writeToParcel(parcel, 0);
        // After writing, the parcel's position sits at its end. Reading from there would find
        // nothing, so the position is rewound first.
        parcel.setDataPosition(0);
        BeaconScanInfo copy = (BeaconScanInfo) BeaconScanInfo.CREATOR.createFromParcel(parcel);
        // toString covers the parsed fields. The scan record and the scan time are compared
        // separately, so both must be written to and restored from the parcel.
        assertEquals(old.toString(), copy.toString());
        assertArrayEquals(old.getScanRecord(), copy.getScanRecord());
        assertEquals(old.getScannedTimeInMillis(), copy.getScannedTimeInMillis());
    }
}
