/*
 * Type-safe enumeration of ten constants, each holding a StringTable name and an int from -1 to 8;
 * swigValue() and toString() read them back and swigToEnum maps an int to the matching shared
 * instance. Private constructors mean these ten objects are the only instances.
 */
package com.lanrodex.sdk.jni;

import fidwow.StringTable;

public final class VxaRenderRoute {
	public final static VxaRenderRoute Unknown = new VxaRenderRoute(StringTable.get(4630), -1);
	public final static VxaRenderRoute Speakerphone = new VxaRenderRoute(StringTable.get(4631), 0);
	public final static VxaRenderRoute BluetoothSCO = new VxaRenderRoute(StringTable.get(4632), 1);
	public final static VxaRenderRoute BLEHeadset = new VxaRenderRoute(StringTable.get(4633), 2);
	public final static VxaRenderRoute BLEHeadphone = new VxaRenderRoute(StringTable.get(4634), 3);
	public final static VxaRenderRoute BluetoothA2DP = new VxaRenderRoute(StringTable.get(4635), 4);
	public final static VxaRenderRoute Wired = new VxaRenderRoute(StringTable.get(4636), 5);
	public final static VxaRenderRoute Earpiece = new VxaRenderRoute(StringTable.get(4637), 6);
	public final static VxaRenderRoute USB = new VxaRenderRoute(StringTable.get(4638), 7);
	public final static VxaRenderRoute HDMI = new VxaRenderRoute(StringTable.get(4639), 8);

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}

	/**
	 * Tries the index equal to the value first, then scans. Because Unknown (-1) sits at index 0,
	 * each index is one above its value: swigToEnum(3) finds BLEHeadset (2) at index 3, misses,
	 * and the scan returns BLEHeadphone; -1 skips the fast path and the scan returns Unknown; 9 or
	 * 20 matches nothing and throws IllegalArgumentException.
	 */
	public static VxaRenderRoute swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (int i = 0; i < swigValues.length; i += 1)
			if (swigValues[i].swigValue == swigValue)
				return swigValues[i];
		throw new IllegalArgumentException(StringTable.get(4640) + VxaRenderRoute.class + StringTable.get(4641) + swigValue);
	}

	private VxaRenderRoute(String swigName) {
		this.swigName = swigName;
		this.swigValue = swigNext++;
	}

	private VxaRenderRoute(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		swigNext = swigValue + 1;
	}

	private VxaRenderRoute(String swigName, VxaRenderRoute swigEnum) {
		this.swigName = swigName;
		this.swigValue = swigEnum.swigValue;
		swigNext = this.swigValue + 1;
	}

	private final int swigValue;
	private final String swigName;
	private static VxaRenderRoute[] swigValues = new VxaRenderRoute[] {Unknown,Speakerphone,BluetoothSCO,BLEHeadset,BLEHeadphone,BluetoothA2DP,Wired,Earpiece,USB,HDMI};
	private static int swigNext = 0;
}
