/*
 * Reads a version number from a compiled XML resource. open gets a parser for a file through
 * AssetManager, and readVersionCode then scans it. open must run first, and each call replaces the
 * parser, so one reader can be reused across files.
 */
package apk.signature.verify;

import android.content.res.AssetManager;

import com.google.android.play.core.splitcompat.a;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import strings.StringTable;

public final class ManifestVersionReader {
    private XmlPullParser parser;

    public ManifestVersionReader(a assets) {
    }

    public final void open(AssetManager assetManager, File file) throws IOException {
        this.parser = assetManager.openXmlResourceParser(a.c(assetManager, file), StringTable.get(8194));
    }

    /**
     * Only the first start tag is examined. If its name matches 8195, the two attributes are read;
     * otherwise the loop breaks and 8202 is thrown, which also happens when the document ends with
     * no start tag.
     */
    public final long readVersionCode() throws IOException, XmlPullParserException {
        if (this.parser == null) {
            throw new XmlPullParserException(StringTable.get(8203));
        }
        int next;
        do {
            next = this.parser.next();
            if (next == XmlPullParser.START_TAG) {
                if (this.parser.getName().equals(StringTable.get(8195))) {
                    String namespace = StringTable.get(8196);
                    String lowText = this.parser.getAttributeValue(namespace, StringTable.get(8197));
                    String highText = this.parser.getAttributeValue(namespace, StringTable.get(8198));
                    if (lowText == null) {
                        throw new XmlPullParserException(StringTable.get(8201));
                    }
                    int low;
                    try {
                        low = Integer.parseInt(lowText);
                    } catch (NumberFormatException e) {
                        throw new XmlPullParserException(String.format(StringTable.get(8200), new Object[]{e.getMessage()}));
                    }
                    if (highText == null) {
                        return low;
                    }
                    int high;
                    try {
                        high = Integer.parseInt(highText);
                    } catch (NumberFormatException e) {
                        throw new XmlPullParserException(String.format(StringTable.get(8199), new Object[]{e.getMessage()}));
                    }
                    // The high attribute fills the upper 32 bits and low is masked to unsigned:
                    // high=1 and low=5 give 4294967301, while low=-1 and high=0 give 4294967295.
                    // Without a high attribute, low is returned sign-extended.
                    return (((long) high) << 32) | (low & 0xffffffffL);
                }
                break;
            }
        } while (next != XmlPullParser.END_DOCUMENT);
        throw new XmlPullParserException(StringTable.get(8202));
    }
}
