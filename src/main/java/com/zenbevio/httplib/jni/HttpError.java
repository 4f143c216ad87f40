package com.zenbevio.httplib.jni;

import fidwow.StringTable;

/**
 * HTTP Error codes.
 */
public final class HttpError {

    /**
     * The operation completed successfully.
     */
    public final static int Success = 0;

    /**
     * Failed to establish connection with the server.
     */
    public final static int CouldNotConnect = 0;

    /**
     * Invalid SSL certificate.
     */
    public final static int InvalidCertificate = 0;

    /**
     * Request timed out.
     */
    public final static int Timeout = 0;

    /**
     * I/O Exception occurred.
     */
    public final static int IOException = 0;

    /**
     * Invalid URL.
     */
    public final static int MalformedUrlException = 0;

    /**
     * Unknown host.
     */
    public final static int UnknownHostException = 0;

    /**
     * Internal error occurred.
     */
    public final static int Internal = 0;

    /**
     * Request was cancelled.
     */
    public final static int Cancelled = 0;

    /**
     * URL is wrong.
     */
    public final static int WrongUrl = 0;

    /**
     * Type of request is wrong.
     */
    public final static int WrongRequest = 0;

    /**
     * Server sent wrong response.
     */
    public final static int WrongResponse = 0;

    /**
     * Not initialized.
     */
    public final static int NotInitialized = 0;

    /**
     * Response file is too big.
     */
    public final static int FileIsTooBig = 0;

    static {
        // field values are loaded at runtime
        StringTable.initStatics(HttpError.class, 64);
    }
}
