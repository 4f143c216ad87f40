/*
 * Two operations on a ClassLoader: install, which reports success, and installSecondaryDexes,
 * which takes a set of files.
 */
package apk.signature.verify;

import java.io.File;
import java.util.Set;

public interface ClassLoaderPatcher {
    boolean install(ClassLoader classLoader, File dexDirectory, File optimizedDirectory, boolean checkSignature);

    void installSecondaryDexes(ClassLoader classLoader, Set<File> secondaryDexes);
}
