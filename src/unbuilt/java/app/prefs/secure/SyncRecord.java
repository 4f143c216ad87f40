package app.prefs.secure;

import android.text.TextUtils;

import java.util.regex.Pattern;

import strings.StringTable;

/**
 * Parses a string into six header fields plus an optional payload after the first colon. toString
 * joins the six fields again but leaves out the payload.
 */
public class SyncRecord {
    public String payload;
    public int typeId;
    public int flags;
    public String name;
    public String url;
    public String hash;
    public long timestamp;

    public static SyncRecord parse(String s) {
        String sku = s;
        String payload = StringTable.get(5171);
        // Only the first colon splits, so "a:b:c" gives head "a" and payload "b:c". Without a
        // colon the whole string is the head and the payload keeps its default.
        int i = sku.indexOf(':');
        if (-1 != i) {
            sku = sku.substring(0, i);
            if (i < s.length()) {
                payload = s.substring(i + 1);
            }
        }
        // TextUtils.split takes a regex, so quoting makes the separator literal. Fewer than six
        // parts throws, and extra parts are ignored.
        String[] parts = TextUtils.split(sku, Pattern.quote(StringTable.get(5172)));
        if (parts.length < 6) {
            throw new java.lang.IllegalArgumentException(StringTable.get(5173));
        }
        SyncRecord sub = new SyncRecord();
        sub.payload = payload;
        // Non-numeric type, flags or timestamp fields throw NumberFormatException.
        sub.typeId = Integer.parseInt(parts[0]);
        sub.flags = Integer.parseInt(parts[1]);
        sub.name = parts[2];
        sub.url = parts[3];
        sub.hash = parts[4];
        sub.timestamp = Long.parseLong(parts[5]);
        return sub;
    }

    @Override
    public String toString() {
        Object[] parts = new Object[]{
                this.typeId,
                this.flags,
                this.name,
                this.url,
                this.hash,
                this.timestamp
        };
        return TextUtils.join(StringTable.get(5174), parts);
    }
}
