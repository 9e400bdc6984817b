/*
 * Holds one parsed beacon advertisement. The scan constructor walks the record's length-type-data
 * entries and decodes the manufacturer entry as an iBeacon UUID, major, minor and measured RSSI.
 * For two device layouts it also reads sensor values, battery and firmware from service data
 * entries, then records the RSSI, an estimated distance and the time. The Parcel constructor and
 * writeToParcel must handle the fields in the same order.
 */
package com.prinedex.indoornow.beacon.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.prinedex.indoornow.beacon.sdk.util.BeaconUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class BeaconScanInfo implements Parcelable
{
	private String bssid;
	private String uuid;
	private int major;
	private int minor;
	private int measuredRssi;
	private byte[] scanRecord;
	private String deviceName = "";
	private boolean illuminanceSensorOn;
	private boolean temperatureSensorOn;
	private boolean humiditySensorOn;
	private int illuminanceValue;
	private float temperatureValue;
	private int humidityValue;
	private int batteryLevel;
	private int firmwareVersion;
	/**
	 * Stays OTHERS when the manufacturer entry is long enough but neither device layout matches.
	 */
	private BeaconType beaconType = BeaconType.OTHERS; 
	
	private int rssi;
	private double distance;
	private long scannedTimeInMillis;
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
	 * mirrored in the other.
	 */
	public BeaconScanInfo(Parcel in) {

		bssid = in.readString();
		uuid = in.readString();
		major = in.readInt();
		minor = in.readInt();
		measuredRssi = in.readInt();
		// The length written just before the bytes sizes the array, so readByteArray gets an array
		// of matching size.
		scanRecord = new byte[in.readInt()];
		in.readByteArray(scanRecord);
		deviceName = in.readString();
		illuminanceSensorOn = in.readByte() != 0;
		temperatureSensorOn = in.readByte() != 0;
		humiditySensorOn = in.readByte() != 0;
		illuminanceValue = in.readInt();
		temperatureValue = in.readFloat();
		humidityValue = in.readInt();
		batteryLevel = in.readInt();
		firmwareVersion = in.readInt();
		beaconType = BeaconType.valueOf(in.readString());
		
		rssi = in.readInt();
		distance = in.readDouble();
		scannedTimeInMillis = in.readLong();		
	}

	/**
	 * The record is parsed first. Distance is then derived from the live RSSI, not from the
	 * advertised measuredRssi.
	 */
	public BeaconScanInfo(BluetoothScanInfo bluetoothScanInfo) {
		bssid = bluetoothScanInfo.getDevice().getAddress();
		parseScanRecord(bluetoothScanInfo.getScanRecord());
		// parseScanRecord assigns the parsed name, which is null when the record has no 0x09
		// entry; resetting it here keeps scanned beacons from having a null name.
		if (deviceName == null) {
			deviceName = "";
		}
		scanRecord = bluetoothScanInfo.getScanRecord();
		rssi = bluetoothScanInfo.getRssi();
		distance = BeaconUtil.getLogDistance(rssi);
		scannedTimeInMillis = System.currentTimeMillis();
	}
	
	/**
	 * temperatureValue arrives as an int and is widened to the float field, so fractional
	 * temperatures cannot be passed through this constructor.
	 */
	public BeaconScanInfo(String bssid, String uuid, int major, int minor, int measuredRssi,
			byte[] scanRecord, String deviceName, boolean illuminanceSensorOn, boolean temperatureSensorOn, boolean humiditySensorOn,
			int illuminanceValue, int temperatureValue, int humidityValue, int batteryLevel, int firmwareVersion, BeaconType beaconType,
			int rssi, double distance, long scannedTimeInMillis) {

		this.bssid = bssid;
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.measuredRssi = measuredRssi;
		this.scanRecord = scanRecord;
		this.deviceName = deviceName;
		this.illuminanceSensorOn = illuminanceSensorOn;
		this.temperatureSensorOn = temperatureSensorOn;
		this.humiditySensorOn = humiditySensorOn;
		this.illuminanceValue = illuminanceValue;
		this.temperatureValue = temperatureValue;
		this.humidityValue = humidityValue;
		this.batteryLevel = batteryLevel;
		this.firmwareVersion = firmwareVersion;
		this.beaconType = beaconType;
		this.rssi = rssi;
		this.distance = distance;
		this.scannedTimeInMillis = scannedTimeInMillis;
	}
	
	/**
	 * Collects the name, manufacturer and service data entries, fills the iBeacon fields, and then
	 * chooses the beacon type and layout from the entries found.
	 */
	public void parseScanRecord(byte[] scanRecord) {
		String name = null;
		byte[] manufacturerData = null;
		byte[] serviceData = null;
		byte[] serviceDataNew = null;
		int index = 0;
		
		// Each entry is a length byte, then a type byte, then length-1 data bytes. For example, 02
		// 01 06 has length 2, type 1 and one data byte, and moves index forward by 3.
		while (index < scanRecord.length)
		{
			// The byte is signed, so a length byte of 0x80 or above reads as negative and ends the
			// walk, as a zero length does.
			int length = scanRecord[index++];
			
			if (length <= 0)
			{
				break;
			}
			
			// The length covers the type byte plus the data, so this check keeps the copy below
			// inside the array.
			if (index + length > scanRecord.length)
			{
				break;
			}
			
			int type = scanRecord[index++] & 0xFF;
			
			if  (type == 0x09)
			{
				byte[] localName = Arrays.copyOfRange(scanRecord, index, index + length - 1);
				
				try
				{
					name = new String(localName, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else if (type == 0xFF) {
				manufacturerData = Arrays.copyOfRange(scanRecord, index, index + length - 1);
			}
			else if (type == 0x16) {
				// The first service data entry is kept in serviceData; each later one overwrites
				// serviceDataNew, so with three entries the third wins.
				if (serviceData == null) {
					serviceData = Arrays.copyOfRange(scanRecord, index, index + length - 1);
				}
				else {
					serviceDataNew = Arrays.copyOfRange(scanRecord, index, index + length - 1);
				}
			}
			// index is already past the type byte, so only the data bytes remain to be skipped.
			index += length - 1;
		}
		
		if (manufacturerData != null) {
			// Runs for manufacturer data of any length. Data of 4 to 24 bytes runs out mid-read
			// and throws BufferUnderflowException to the caller.
			parseIBeacon(manufacturerData);
		}
		
		// iNOW-Old
		if (manufacturerData != null && manufacturerData.length >= 25) {
			// Two service entries are checked before the name test, so a record with two service
			// entries is INOW_OLD even when it is named iNOWB.
			if (serviceData != null && serviceDataNew != null) {
				beaconType = BeaconType.INOW_OLD;
		
				// ByteBuffer reads big-endian. The header short takes the first two bytes, and a
				// shorter entry throws BufferUnderflowException.
				ByteBuffer bb = ByteBuffer.wrap(serviceData);
		
				if (bb.getShort() == 0x2018) {
					illuminanceValue = bb.get() & 0xFF;
					// Signed byte in whole degrees; the byte 0x80 becomes -128, which the check
					// below treats as no reading.
					temperatureValue = bb.get();
					humidityValue = bb.get() & 0xFF;
					// Here the raw byte goes through BeaconUtil.convertToBatteryLevel, whereas the
					// iNOWB layout stores it unconverted.
					batteryLevel = BeaconUtil.convertToBatteryLevel(bb.get() & 0xFF);
					
					if (illuminanceValue == 255) illuminanceSensorOn = false;
					else illuminanceSensorOn = true;
					
					if (temperatureValue == -128.0f) temperatureSensorOn = false;
					else temperatureSensorOn = true;
					
					if (humidityValue == 255) humiditySensorOn = false;
					else humiditySensorOn = true;
					
					// Only a flag byte of 1 makes the service data replace the major and minor
					// taken from the iBeacon data.
					boolean isMajMinDefined = (bb.get() & 0xFF) == 1;
					
					if (isMajMinDefined) {
						major = bb.getShort() & 0xFFFF;
						minor = bb.getShort() & 0xFFFF;
					}
				}
		
				ByteBuffer bbNew = ByteBuffer.wrap(serviceDataNew);
				if (bbNew.getShort() == 0x2118) {
					firmwareVersion = bbNew.get() & 0xFF;
				}
			}
			// iNOW-Big
			else if (serviceData != null && name != null && name.equals("iNOWB")) {
				// Needs a service entry plus the exact local name; the data used spans 18 bytes,
				// with firmware at offset 16.
				beaconType = BeaconType.INOW_BIG;
		
				ByteBuffer bb = ByteBuffer.wrap(serviceData);
		
				short header = bb.getShort();
				// Preset so that a header other than 0x2018 leaves the no-reading temperature and
				// the sensor flag false.
				temperatureValue = -128.0f;
				if (header == 0x2018) {
					illuminanceValue = bb.get() & 0xFF;
					
					byte integerTemp = bb.get();
					int decimalTemp = bb.get() & 0xFF;
					
					// no temperature value
					if (integerTemp == -128.0f || decimalTemp == 255.0f) 
						temperatureValue = -128.0f;
					else {
						// The hundredths are added to the signed whole part: 23 and 45 give 23.45,
						// but -5 and 50 give -4.5.
						temperatureValue = (float) (integerTemp + decimalTemp * 0.01);
					}
					
					// round to x.00 precision
					temperatureValue = Math.round(temperatureValue * 100.0f) / 100.0f;
					
					humidityValue = bb.get() & 0xFF;
					
					batteryLevel = bb.get() & 0xFF;
					
					if (illuminanceValue == 255) illuminanceSensorOn = false;
					else illuminanceSensorOn = true;
					
					if (temperatureValue == -128.0f) temperatureSensorOn = false;
					else temperatureSensorOn = true;
		
					if (humidityValue == 255) humiditySensorOn = false;
					else humiditySensorOn = true;
		
					// These reads only advance the buffer past offsets 7 to 15, so firmwareVersion
					// lands at offset 16.
					bb.get();
					bb.getShort();
					bb.getShort();
					bb.get();
					bb.get();
					bb.get();
					bb.get();
		
					firmwareVersion = bb.get() & 0xFF;
					
					bb.get();
				}
			}
		}
		else {
			// Set when manufacturer data is missing or under 25 bytes, even if parseIBeacon
			// already filled uuid, major and minor.
			beaconType = BeaconType.NOT_BEACON;
		}
		deviceName = name;
	}
	
	/**
	 * Starts reading after a 4-byte prefix: BeaconUtil.UUID_LEN UUID bytes, then major, minor and
	 * a signed measured power byte.
	 */
	private void parseIBeacon(byte[] manufacturerData) {
		byte[] iBeaconHeader = new byte[4];
		iBeaconHeader[0] = 0x4c;
		iBeaconHeader[2] = 0x2;
		iBeaconHeader[3] = 0x15;
		
		if (manufacturerData.length < iBeaconHeader.length) {
			return;
		}
		
		ByteBuffer bb = ByteBuffer.wrap(manufacturerData, iBeaconHeader.length, manufacturerData.length - iBeaconHeader.length);
		
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < BeaconUtil.UUID_LEN; i++) {
			// A hyphen goes before bytes 4, 6, 8 and 10, so with 16 bytes the text groups as
			// 8-4-4-4-12 hex digits.
			switch(i) {
				case 4:
				case 6:
				case 8:
				case 10:
					stringBuilder.append('-');
					break;
				default:
					break;
			}
			
			byte b = bb.get();
			// The high nibble goes first. Masking after the shift removes sign extension, so byte
			// 0xA3 gives nibbles 10 and 3.
			stringBuilder.append(BeaconUtil.dec2hex((b >> 4) & 0xF)).append(BeaconUtil.dec2hex(b & 0xF));
		}
		
		uuid = stringBuilder.toString();
		// Masking makes the value unsigned, from 0 to 65535.
		major = bb.getShort() & 0xFFFF;
		minor = bb.getShort() & 0xFFFF;
		// Kept signed, so the byte 0xC5 reads as -59.
		measuredRssi = bb.get();
	}
	
	public String getBssid() {
		return bssid;
	}

	public String getUuid() {
		return uuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getMeasuredRssi() {
		return measuredRssi;
	}

	public byte[] getScanRecord() {
		return scanRecord;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public boolean isIlluminanceSensorOn() {
		return illuminanceSensorOn;
	}

	public boolean isTemperatureSensorOn() {
		return temperatureSensorOn;
	}

	public boolean isHumiditySensorOn() {
		return humiditySensorOn;
	}

	public int getIlluminanceValue() {
		return illuminanceValue;
	}

	public double getTemperatureValue() {
		return temperatureValue;
	}

	public int getHumidityValue() {
		return humidityValue;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public int getFirmwareVersion() {
		return firmwareVersion;
	}

	public BeaconType getBeaconType() {
		return beaconType;
	}

	public int getRssi() {
		return rssi;
	}

	public double getDistance() {
		return distance;
	}

	public long getScannedTimeInMillis() {
		return scannedTimeInMillis;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(bssid);
		dest.writeString(uuid);
		dest.writeInt(major);
		dest.writeInt(minor);
		dest.writeInt(measuredRssi);
		// The length prefix lets the Parcel constructor size its array before reading the bytes.
		dest.writeInt(scanRecord.length);
		dest.writeByteArray(scanRecord);
		dest.writeString(deviceName);
		dest.writeByte((byte) (illuminanceSensorOn ? 1 : 0));
		dest.writeByte((byte) (temperatureSensorOn ? 1 : 0));
		dest.writeByte((byte) (humiditySensorOn ? 1 : 0));
		dest.writeInt(illuminanceValue);
		dest.writeFloat(temperatureValue);
		dest.writeInt(humidityValue);
		dest.writeInt(batteryLevel);
		dest.writeInt(firmwareVersion);
		
		// A null beaconType is written as an empty string, so the field count and order still
		// match the reader.
		String beaconTypeName = "";
		
		if (beaconType != null) {
			beaconTypeName = beaconType.name();
		}
		
		dest.writeString(beaconTypeName);
		dest.writeInt(rssi);
		dest.writeDouble(distance);
		dest.writeLong(scannedTimeInMillis);
	}

	/**
	 * Android finds this static field by name when it rebuilds the object from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new BeaconScanInfoCreator();
	
	public enum BeaconType {
		NOT_BEACON, INOW_OLD, INOW_BIG, OTHERS
	}
	
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("class BeaconScanInfo {");
		stringBuilder.append(" bssid: ").append(bssid).append(",");
		stringBuilder.append(" uuid: ").append(uuid).append(",");
		stringBuilder.append(" major: ").append(major).append(",");
		stringBuilder.append(" minor: ").append(minor).append(",");
		stringBuilder.append(" measuredRssi: ").append(measuredRssi).append(",");
		stringBuilder.append(" deviceName: ").append(deviceName).append(",");
		stringBuilder.append(" isIlluminanceSensorOn: ").append(illuminanceSensorOn).append(",");
		stringBuilder.append(" isTemperatureSensorOn: ").append(temperatureSensorOn).append(",");
		stringBuilder.append(" isHumiditySensorOn: ").append(humiditySensorOn).append(",");
		stringBuilder.append(" illuminanceValue: ").append(illuminanceValue).append(",");
		stringBuilder.append(" temperatureValue: ").append(temperatureValue).append(",");
		stringBuilder.append(" humidityValue: ").append(humidityValue).append(",");
		stringBuilder.append(" batteryLevel: ").append(batteryLevel).append(",");
		stringBuilder.append(" firmwareVersion: ").append(firmwareVersion).append(",");
		stringBuilder.append(" beaconType: ").append(beaconType.name()).append(",");
		stringBuilder.append(" rssi: ").append(rssi).append(",");
		stringBuilder.append(" distance: ").append(distance);
		stringBuilder.append("}");
		
		return stringBuilder.toString();
	}
}
