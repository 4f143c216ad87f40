/*
 * Converts Timestamped entries into Bundles holding an int index and a long timestamp under two
 * fixed keys, and appends new entries stamped with the current wall-clock time.
 */
package app.ipc;

import android.os.Bundle;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public final class EntryBundles {
    /**
     * Returns one bundle per entry in input order; an empty list gives an empty list.
     */
    public static final List<Bundle> toBundles(List<Timestamped> tasks) {
        List<Bundle> bundles = new ArrayList<>();

        for (Timestamped task : tasks) {
            Bundle bundle = new Bundle();
            bundle.putInt(StringDecoder.decode(4570), task.getIndex());
            bundle.putLong(StringDecoder.decode(4571), task.getTimestamp());
            bundles.add(bundle);
        }

        return bundles;
    }


    public static final void addEntry(int index, List<Timestamped> tasks) {
        tasks.add(Timestamped.create(index, System.currentTimeMillis()));
    }
}
