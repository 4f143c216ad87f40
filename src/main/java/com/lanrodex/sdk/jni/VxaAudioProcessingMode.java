/*
 * Type-safe enumeration of two constants, each pairing a name from StringTable with an int value.
 * swigValue() gives the int, toString() the name, and swigToEnum maps an int back to the shared
 * constant instance. Every constructor is private and only the two constants call one, so ==
 * compares values reliably.
 */
package com.lanrodex.sdk.jni;

import fidwow.StringTable;

public final class VxaAudioProcessingMode {
	public final static VxaAudioProcessingMode Normal = new VxaAudioProcessingMode(StringTable.get(1062), 0);
	public final static VxaAudioProcessingMode Voice = new VxaAudioProcessingMode(StringTable.get(1063), 1);

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}

	public static VxaAudioProcessingMode swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (int i = 0; i < swigValues.length; i += 1)
			if (swigValues[i].swigValue == swigValue)
				return swigValues[i];
		throw new IllegalArgumentException(StringTable.get(1064) + VxaAudioProcessingMode.class + StringTable.get(1065) + swigValue);
	}

	private VxaAudioProcessingMode(String swigName) {
		this.swigName = swigName;
		this.swigValue = swigNext++;
	}

	private VxaAudioProcessingMode(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		swigNext = swigValue + 1;
	}

	private VxaAudioProcessingMode(String swigName, VxaAudioProcessingMode swigEnum) {
		this.swigName = swigName;
		this.swigValue = swigEnum.swigValue;
		swigNext = this.swigValue + 1;
	}

	private final int swigValue;
	private final String swigName;
	/**
	 * Must be declared after Normal and Voice: static initializers run in textual order, so if
	 * placed earlier the array would hold nulls.
	 */
	private static VxaAudioProcessingMode[] swigValues = new VxaAudioProcessingMode[] {Normal,Voice};
	private static int swigNext = 0;
}
