/*
 * Wraps a native handle in swigCPtr, with swigCMemOwn recording whether this object owns it; the
 * public constructor gets one from directorJNI.new_Services and takes ownership. Initialize hands
 * directorJNI.Services_Initialize both the handles from getCPtr and the objects themselves.
 */
package com.zenbevio.httplib.jni;

import fidwow.StringTable;

/**
 * A collection of services that is required for Http library to work properly.
 */
public class Services {

    public static void Initialize(IHttpUrl url, IHttpRequestProcessor requestProcessor) {
        directorJNI.Services_Initialize(IHttpUrl.getCPtr(url), url, IHttpRequestProcessor.getCPtr(requestProcessor), requestProcessor);
    }

    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected Services(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(Services obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public Services() {
        this(directorJNI.new_Services(), true);
    }

    /**
     * An owned handle has its ownership cleared and then throws, leaving swigCPtr set; a second
     * call then only zeroes it. An unowned handle is simply zeroed.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                throw new UnsupportedOperationException(StringTable.get(4725));
            }
            swigCPtr = 0;
        }
    }
}
