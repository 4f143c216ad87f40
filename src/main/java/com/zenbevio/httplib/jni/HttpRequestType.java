package com.zenbevio.httplib.jni;

import fidwow.StringTable;

/**
 * Allowed HTTP request types.
 */
public final class HttpRequestType {

    /**
     * The four request kinds. Each is declared as 0 here, before the static block below runs.
     */
    public final static int Get = 0;
    public final static int Post = 0;
    public final static int Put = 0;
    public final static int Delete = 0;

    static {
        // field values are loaded at runtime
        StringTable.initStatics(HttpRequestType.class, 111);
    }
}
