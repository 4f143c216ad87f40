/*
 * Static helpers: choosing a ClassLoaderPatcher for the running API level, turning a file name
 * into a display name through string-table rewrites, and two precondition checks.
 */
package apk.signature.verify;

import android.os.Build;

import java.io.File;

import strings.StringTable;

public final class SplitUtils {
    /**
     * Each supported release maps to one SplitSourceLoader constructor, chosen by the static type
     * of a null argument: API 21 byte[], 22 no argument, 23 char[], 24 short[], 25 int[], 26
     * boolean[], final 27 float[], and a 27 preview or any later release byte[][]. Below 21 an
     * AssertionError is thrown.
     */
    public static ClassLoaderPatcher createInstaller() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            throw new AssertionError(StringTable.get(8260));
        } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
            return new SplitSourceLoader((byte[]) null);
        } else {
            if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
                return new SplitSourceLoader();
            }
            if (sdkInt == Build.VERSION_CODES.M) {
                return new SplitSourceLoader((char[]) null);
            }
            if (sdkInt == Build.VERSION_CODES.N) {
                return new SplitSourceLoader((short[]) null);
            }
            if (sdkInt == Build.VERSION_CODES.N_MR1) {
                return new SplitSourceLoader((int[]) null);
            }
            if (sdkInt == Build.VERSION_CODES.O) {
                return new SplitSourceLoader((boolean[]) null);
            }
            if (sdkInt == Build.VERSION_CODES.O_MR1 && Build.VERSION.PREVIEW_SDK_INT == 0) {
                return new SplitSourceLoader((float[]) null);
            }
            return new SplitSourceLoader((byte[][]) null);
        }
    }

    /**
     * Throws IllegalArgumentException unless the name has the 8261 suffix. After the regex
     * replacement, a result equal to the 8264 string returns the replacement unchanged.
     */
    public static String toDisplayName(File file) {
        if (file.getName().endsWith(StringTable.get(8261))) {
            String pattern = StringTable.get(8262);
            String replacement = StringTable.get(8263);
            String displayName = file.getName().replaceFirst(pattern, replacement);
            if (displayName.equals(StringTable.get(8264))) {
                return replacement;
            }
            // When the result starts with 8265, 8265 is replaced by 8266. Otherwise 8267 becomes
            // 8268, and then 8269 is replaced by the 8263 value still held in replacement. Both
            // replace calls change every occurrence.
            String target = StringTable.get(8265);
            if (displayName.startsWith(target)) {
                replacement = StringTable.get(8266);
            } else {
                displayName = displayName.replace(StringTable.get(8267), StringTable.get(8268));
                target = StringTable.get(8269);
            }
            return displayName.replace(target, replacement);
        }
        throw new IllegalArgumentException(StringTable.get(8270));
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            // String.valueOf turns a null message into the text "null".
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    public static <T> void checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException((String) errorMessage);
        }
    }
}
