/*
 * Exposes a clamped window of another DataSource2 and turns offsets relative to the window into
 * offsets on the underlying source.
 */
package apk.signature.verify;

import java.io.IOException;
import java.io.InputStream;

public final class SliceDataSource extends DataSource2 {
    private final long end;
    private final DataSource2 source;
    private final long start;

    public SliceDataSource(DataSource2 source, long start, long end) {
        this.source = source;
        // source must already be set, because clampOffset reads its length. The third argument is
        // added to start, so it acts as a length, and both bounds end up in 0..source.length().
        this.start = clampOffset(start);
        this.end = clampOffset(this.start + end);
    }

    private final long clampOffset(long offset) {
        if (offset < 0) {
            return 0;
        }
        return offset > this.source.length() ? this.source.length() : offset;
    }

    @Override
    public final long length() {
        return this.end - this.start;
    }

    @Override
    protected final InputStream openStream(long start, long end) throws IOException {
        start = clampOffset(this.start + start);
        end = clampOffset(start + end);
        return this.source.openStream(start, end - start);
    }

    @Override
    public final void close() {
    }
}
