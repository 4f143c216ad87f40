/*
 * Unchecked exception that enqueueCall uses to fail queued calls when bindService returns false.
 */
package app.ipc;

import strings.StringDecoder;

public final class BindFailedException extends RuntimeException {
    public BindFailedException() {
        super(StringDecoder.decode(4622));
    }
}
