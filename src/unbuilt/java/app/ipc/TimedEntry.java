/*
 * Immutable Timestamped value that pairs an int index with a long timestamp, with value equality
 * against any Timestamped.
 */
package app.ipc;

import strings.StringDecoder;

final class TimedEntry extends Timestamped {
    private final int index;
    private final long timestamp;


    TimedEntry(int index, long timestamp) {
        this.index = index;
        this.timestamp = timestamp;
    }

    public final int getIndex() {
        return this.index;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else {
            return object instanceof Timestamped
                    && this.index == ((Timestamped) object).getIndex()
                    && this.timestamp == ((Timestamped) object).getTimestamp();
        }
    }

    public final int hashCode() {
        int indexHash = this.index ^ 1000003;
        long time = this.timestamp;
        // Folds the long into an int by XORing its high and low halves. For index 1 the first
        // factor is 1 ^ 1000003 = 1000002, which is multiplied by 1000003 with int wraparound
        // before the timestamp bits are XORed in.
        return indexHash * 1000003 ^ (int) (time ^ time >>> 32);
    }

    public final String toString() {
        return StringDecoder.decode(4573) + this.index + StringDecoder.decode(4574) + this.timestamp + StringDecoder.decode(4575);
    }
}
