/*
 * Builds xAPKS, a list of one XAPKFile entry marked main, with a version string from
 * StringTable.get and a size, only after StringTable.initStatics has run for the class. XAPKFile
 * is an immutable triple whose package-private constructor keeps creation inside this package.
 */
package com.callaro.dndm;

import fidwow.StringTable;

public class OBBData {

    public static final String AppType = null;

    public static final XAPKFile[] xAPKS;

    static {
        // field values are loaded at runtime
        StringTable.initStatics(OBBData.class, 152);
        xAPKS = new XAPKFile[]{
                new XAPKFile(
                        true, // true == main
                        StringTable.get(1113),
                        354427794L // file size
                )
        };
    }

    public static class XAPKFile {
        public final boolean mIsMain;
        public final String mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean IsMain, String Version, long FileSize) {
            mIsMain = IsMain;
            mFileVersion = Version;
            mFileSize = FileSize;
        }
    }
}
