package com.lanrodex.sdk.jni;

/** Stand-in for the voice SDK's generated pointer to a native VxaRenderRoute array: here a Java array. */
public class SWIGTYPE_p_VxaRenderRoute {
    final VxaRenderRoute[] items;

    SWIGTYPE_p_VxaRenderRoute(int count) {
        items = new VxaRenderRoute[count];
    }
}
