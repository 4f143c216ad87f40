package com.lanrodex.sdk.jni;

/** Stand-in for the voice SDK's generated IJniServices director base (the project overrides nothing). */
public class IJniServices {
}
