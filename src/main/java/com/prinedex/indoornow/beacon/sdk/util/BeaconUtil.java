/*
 * Static helpers for iBeacon advertisement bytes: detecting the frame by its fixed prefix,
 * formatting the 16-byte UUID at an offset, and turning RSSI or a raw battery reading into
 * distance and percentage estimates. The length constants sum to MINIMUM_LEN, the shortest record
 * accepted.
 */
package com.prinedex.indoornow.beacon.sdk.util;

import java.util.Arrays;

public class BeaconUtil {
    public static final int UUID_LEN = 16;
    public static final int MAJOR_LEN = 2;
    public static final int MINOR_LEN = 2;
    public static final int TX_LEN = 1;
    public static final byte[] BeaconHeader = {  // iBeacon advertising prefix
            0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15
    };
    public static final int MINIMUM_LEN = BeaconHeader.length + UUID_LEN + MAJOR_LEN + MINOR_LEN + TX_LEN;
    /**
     * Maps one hex digit to a character, e.g. 11 gives 'A' + 1 = 'B'.
     */
    public static char dec2hex(int value) {
        char result = 0;
        if (value < 10) {
            result = (char) (value + 0x30);     // '1' : 0x31 , 0x30 + 1
        } else {
            result = (char) ('A' + value - 10); // 'A' : 0x41 , 0x41 + (value - 10)
        }
        return result;

    }

    public static boolean isIBeacon(byte[] data) {
        // Without this check, copyOf would zero-pad short arrays rather than reject them.
        if (data.length < MINIMUM_LEN) {
            return false;
        }

        byte[] header = Arrays.copyOf(data, BeaconHeader.length);
        return Arrays.equals(header, BeaconHeader);
    }

    public static float getLogDistance(float rssi){
        float n = 3.5f;
        float A = -44.f;
        // Rssi -79 gives 10^((-79+44)/-35) = 10^1 = 10; rssi -44 gives 1.
        return (float) Math.pow(10, (rssi -A)/(-10.0*n));
    }

    /**
     * The first threshold strictly exceeded wins, e.g. 171 gives 95 and 104 or less gives 0.
     */
    public static int convertToBatteryLevel(int batteryValue) {
		if (172 < batteryValue) {
			return 100;
		} else if (170 < batteryValue) {
			return 95;
		} else if (168 < batteryValue) {
			return 90;
		} else if (167 < batteryValue) {
			return 85;
		} else if (165 < batteryValue) {
			return 80;
		} else if (163 < batteryValue) {
			return 75;
		} else if (162 < batteryValue) {
			return 70;
		} else if (160 < batteryValue) {
			return 65;
		} else if (159 < batteryValue) {
			return 60;
		} else if (158 < batteryValue) {
			return 55;
		} else if (156 < batteryValue) {
			return 50;
		} else if (155 < batteryValue) {
			return 45;
		} else if (154 < batteryValue) {
			return 40;
		} else if (150 < batteryValue) {
			return 35;
		} else if (140 < batteryValue) {
			return 30;
		} else if (131 < batteryValue) {
			return 25;
		} else if (126 < batteryValue) {
			return 20;
		} else if (121 < batteryValue) {
			return 15;
		} else if (114 < batteryValue) {
			return 10;
		} else if (104 < batteryValue) {
			return 5;
		} else {
			return 0;
		}
	}

    public static String getUuid(byte [] scanRecord, int offset){
        String uuid = null;
        try {
            uuid="";
            for(int i=offset; i< offset + UUID_LEN; i++) {
                // Masking keeps negative bytes as two hex digits, e.g. byte -1 prints FF.
                uuid += String.format("%02X", scanRecord[i] & 0xFF);
                // Hyphens after bytes 4, 6, 8 and 10 give the 8-4-4-4-12 grouping.
                if(i  == offset + 3 || i  == offset + 5 || i == offset + 7 || i  == offset + 9)
                    uuid += "-";
            }
        } catch (Exception e) {
            // Reading past the end of scanRecord lands here, so a truncated record yields null.
            uuid = null;
        }
        return uuid;
    }
}
