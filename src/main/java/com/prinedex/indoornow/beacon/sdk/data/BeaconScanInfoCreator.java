/*
 * Parcelable creator that rebuilds BeaconScanInfo objects through their Parcel constructor and
 * allocates typed arrays of them.
 */
package com.prinedex.indoornow.beacon.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconScanInfoCreator implements Parcelable.Creator<BeaconScanInfo>
{
	@Override
	public BeaconScanInfo createFromParcel(Parcel in) {
		return new BeaconScanInfo(in);
	}

	@Override
	public BeaconScanInfo[] newArray(int size) {
		return new BeaconScanInfo[size];
	}
}
