/*
 * Installs splits delivered as content URIs in intents. The c0 entry point a schedules an
 * InstallTask on the executor, and the static helpers turn an outcome into a0 callbacks.
 * processIntents does the work under an exclusive file lock on storage.f(): it copies each split
 * into storage.b(name), lists storage.g(), verifies every listed file's signatures and version
 * through SplitCompatVerifier, then renames each one to storage.d(file). It returns a
 * SplitInstallErrorCode, or null when another holder owns the lock, in which case nothing is
 * reported. completeWithSplitCompat instead loads through SplitCompat and reports success or an
 * emulation error.
 */
package apk.signature.verify;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitcompat.c_2;
import com.google.android.play.core.splitcompat.p;
import com.google.android.play.core.splitinstall.a0;
import com.google.android.play.core.splitinstall.c0;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import strings.StringTable;

public final class SplitInstaller implements c0 {
    final Context context;
    private final Executor executor;
    private final c_2 storage;
    final SplitCompatVerifier verifier;

    public SplitInstaller(Context context, Executor executor, SplitCompatVerifier verifier, c_2 storage, p splitCompat) {
        this.context = context;
        this.storage = storage;
        this.verifier = verifier;
        this.executor = executor;
    }

    // Loads the installed splits through SplitCompat and reports the outcome to the callback.
    static void completeWithSplitCompat(SplitInstaller installer, a0 callback) {
        String tag = StringTable.get(8239);
        boolean loaded;
        try {
            // Both an exception and a false result map to SPLITCOMPAT_EMULATION_ERROR; only a true
            // result reaches callback.a.
            loaded = SplitCompat.a(p.c(installer.context));
        } catch (Exception e) {
            Log.e(tag, StringTable.get(8242), e);
            callback.c(SplitInstallErrorCode.SPLITCOMPAT_EMULATION_ERROR);
            return;
        }
        if (!loaded) {
            Log.e(tag, StringTable.get(8240));
            callback.c(SplitInstallErrorCode.SPLITCOMPAT_EMULATION_ERROR);
            return;
        }
        Log.i(tag, StringTable.get(8241));
        callback.a();
    }

    // Copies the splits from the intents and reports the result; nothing is reported when the lock was busy.
    static void completeWithIntents(SplitInstaller installer, List<Intent> intents, a0 callback) {
        Integer errorCode = installer.processIntents(intents);
        if (errorCode == null) {
            return;
        }
        // NO_ERROR goes to callback.b, and every other code goes to callback.c with that code.
        if (errorCode.intValue() == SplitInstallErrorCode.NO_ERROR) {
            callback.b();
            return;
        }
        callback.c(errorCode);
    }

    @SplitInstallErrorCode
    final Integer processIntents(List<Intent> intents) {
        String tag = StringTable.get(8243);
        try {
            // The channel exists only to take the lock. It is closed on every path, and closing it
            // also releases a lock that an escaping Throwable left held.
            FileChannel channel = new RandomAccessFile(this.storage.f(), StringTable.get(8244)).getChannel();
            Integer errorCode;
            try {
                errorCode = null;
                FileLock lock = null;
                try {
                    // tryLock returns null when another process holds the lock and throws
                    // OverlappingFileLockException when this JVM already holds it. Both leave lock
                    // null, so the method returns null without copying.
                    lock = channel.tryLock();
                } catch (OverlappingFileLockException unused) {
                }
                if (lock != null) {
                    // code stays NO_ERROR unless verification fails. failure and failureMessage
                    // record the first I/O stage that went wrong, and any recorded failure later
                    // overrides code with SPLITCOMPAT_COPY_ERROR.
                    int code = SplitInstallErrorCode.NO_ERROR;
                    Exception failure = null;
                    String failureMessage = null;
                    try {
                        Log.i(tag, StringTable.get(8245));
                        for (Intent intent : intents) {
                            String splitName = intent.getStringExtra(StringTable.get(8246));
                            AssetFileDescriptor assetFileDescriptor = this.context.getContentResolver().openAssetFileDescriptor(intent.getData(), StringTable.get(8247));
                            File splitFile = this.storage.b(splitName);
                            // Copies when the target is missing or its size differs from the
                            // descriptor length, for example an existing 1000-byte file and a
                            // 1200-byte descriptor. An UNKNOWN_LENGTH of -1 never matches, so such
                            // an entry is always copied again. Nothing is copied while
                            // storage.c(splitName) exists.
                            if ((splitFile.exists() && splitFile.length() != assetFileDescriptor.getLength()) || !splitFile.exists()) {
                                if (!this.storage.c(splitName).exists()) {
                                    InputStream bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
                                    try {
                                        OutputStream fileOutputStream = new FileOutputStream(splitFile);
                                        try {
                                            byte[] buffer = new byte[4096];
                                            while (true) {
                                                int read = bufferedInputStream.read(buffer);
                                                // read returns -1 at the end of the stream, and the
                                                // <= 0 test also stops on a zero-length read.
                                                if (read <= 0) {
                                                    break;
                                                }
                                                fileOutputStream.write(buffer, 0, read);
                                            }
                                        } catch (Throwable error) {
                                            try {
                                                fileOutputStream.close();
                                            } catch (Throwable closeError) {
                                                ThrowableCompat.addSuppressed(error, closeError);
                                            }
                                            throw error;
                                        }
                                        fileOutputStream.close();
                                    } catch (Throwable error) {
                                        try {
                                            bufferedInputStream.close();
                                        } catch (Throwable closeError) {
                                            ThrowableCompat.addSuppressed(error, closeError);
                                        }
                                        throw error;
                                    }
                                    bufferedInputStream.close();
                                }
                            }
                            // A skipped copy never opened the stream that closes the descriptor.
                            assetFileDescriptor.close();
                        }
                        Log.i(tag, StringTable.get(8248));
                    } catch (Exception e) {
                        failure = e;
                        failureMessage = StringTable.get(8254);
                    }
                    File[] listFiles = null;
                    // Each stage runs only if no earlier stage failed, so one failure skips
                    // everything after it.
                    if (failure == null) {
                        try {
                            listFiles = this.storage.g().listFiles();
                        } catch (IOException e) {
                            failure = e;
                            failureMessage = StringTable.get(8253);
                        }
                    }
                    if (failure == null) {
                        // null when the verification itself threw
                        Boolean verified;
                        try {
                            // The && short-circuits, so versions are read only when all signatures
                            // match. The same listFiles array is passed to both checks.
                            verified = this.verifier.verifySignatures(listFiles) && this.verifier.verifyVersions(listFiles);
                        } catch (Exception e) {
                            Log.e(tag, StringTable.get(8252), e);
                            verified = null;
                        }
                        // A thrown verification and a false result both give
                        // SPLITCOMPAT_VERIFICATION_ERROR. Neither sets failure, so the code is not
                        // turned into a copy error.
                        if (verified == null) {
                            code = SplitInstallErrorCode.SPLITCOMPAT_VERIFICATION_ERROR;
                        } else if (!verified) {
                            Log.e(tag, StringTable.get(8251));
                            code = SplitInstallErrorCode.SPLITCOMPAT_VERIFICATION_ERROR;
                        } else {
                            try {
                                // The directory is listed again and sorted, so files are renamed
                                // in descending path order.
                                File[] verifiedFiles = this.storage.g().listFiles();
                                Arrays.sort(verifiedFiles);
                                int length = verifiedFiles.length;
                                while (--length >= 0) {
                                    File file = verifiedFiles[length];
                                    file.renameTo(this.storage.d(file));
                                }
                            } catch (IOException e) {
                                failure = e;
                                failureMessage = StringTable.get(8250);
                            }
                            if (failure == null) {
                                Log.i(tag, StringTable.get(8249));
                            }
                        }
                    }
                    if (failure != null) {
                        Log.e(tag, failureMessage, failure);
                        code = SplitInstallErrorCode.SPLITCOMPAT_COPY_ERROR;
                    }
                    errorCode = code;
                    lock.release();
                }
            } catch (Throwable error) {
                try {
                    channel.close();
                } catch (Throwable closeError) {
                    ThrowableCompat.addSuppressed(error, closeError);
                }
                throw error;
            }
            channel.close();
            return errorCode;
        } catch (Exception e) {
            // A failure opening the lock file, or any exception escaping the locked section,
            // including one from closing the channel, is reported as SPLITCOMPAT_COPY_ERROR rather
            // than null.
            Log.e(tag, StringTable.get(8255), e);
            return SplitInstallErrorCode.SPLITCOMPAT_COPY_ERROR;
        }
    }

    @Override
    public final void a(List<Intent> intents, a0 callback) {
        // Fails fast with IllegalStateException when SplitCompat.b() is false; otherwise the work
        // runs on the executor and this returns immediately.
        if (!SplitCompat.b()) {
            throw new IllegalStateException(StringTable.get(8256));
        }
        this.executor.execute(new InstallTask(this, intents, callback));
    }
}
