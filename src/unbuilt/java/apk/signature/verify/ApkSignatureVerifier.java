/*
 * Reads an APK as a ZIP file and checks the signatures stored in the block that sits just before
 * its central directory. getSignerCertificates locates the EOCD record, checks where the central
 * directory lies, reads the signing block and scans its ID-value pairs for one ID. verifySigners
 * and verifySigner then parse each signer, check its signature through JCA and collect a content
 * digest per digest ID. verifyDigests and computeDigests recompute chunked digests over the file's
 * sections and compare them. All methods are static and share no mutable state; the only shared
 * object is the digest map passed through one verification.
 */
package apk.signature.verify;

import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import strings.StringTable;

/**
 * Verifies the signatures found in the APK Signing Block of an APK and returns the
 * certificates of its signers.
 */
@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
public final class ApkSignatureVerifier {

    // Returns the EOCD record as a little-endian buffer that runs from the record to the end of
    // the file, paired with the record's file offset. Returns null when neither search finds a
    // record. The cheap 22-byte probe runs first, and the wider search only runs when it fails.
    private static Pair<ByteBuffer, Long> findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        // Since the ZIP file may contain extra information appended to the end (such as zip
        // signature), and the zip comment can be variable length, we will have to iterate
        // through the file trying to find the EOCD record.
        long length = file.length();
        if (length < 22) {
            // Not a zip as it lacks EOCD record.
            return null;
        }

        // Optimization: zips usually don't have the extra information mentioned above,
        //               so let's first check if the zip file has the EOCD at the expected
        //               location with a zero-length comment.
        Pair<ByteBuffer, Long> result = searchEndOfCentralDirectory(file, 0);
        if (result != null) {
            return result;
        }

        // Failed: EOCD must be in the last 64k.
        return searchEndOfCentralDirectory(file, 0xffff);
    }

    // Reads the central directory offset, an unsigned 32-bit field 16 bytes into the EOCD record.
    // Offsets count from the buffer's current position, which is the start of the record in the
    // buffers this class builds. A big-endian buffer is rejected.
    public static long getCentralDirectoryOffset(ByteBuffer eocd) {
        checkLittleEndian(eocd);
        int eocdStartPos = eocd.position();
        return readUnsignedInt(eocd, eocdStartPos + 16);
    }

    // Writes a central directory offset into that same field, in place. Values below zero or above
    // 0xffffffff are rejected. The cast keeps the low 32 bits, so 3000000000 is stored as the int
    // -1294967296, and its four bytes read back unsigned as 3000000000.
    public static void setCentralDirectoryOffset(ByteBuffer eocd, long offset) {
        checkLittleEndian(eocd);
        final long u32Max = 0xffffffffL;
        final int offsetPos = eocd.position() + 16;
        if ((offset < 0) || (offset > u32Max)) {
            throw new IllegalArgumentException(StringTable.get(2455) + offset);
        }
        eocd.putInt(offsetPos, (int) offset);
    }

    // Reads the central directory size, an unsigned 32-bit field 12 bytes into the EOCD record.
    public static long getCentralDirectorySize(ByteBuffer eocd) {
        checkLittleEndian(eocd);
        return readUnsignedInt(eocd, eocd.position() + 12);
    }

    // Joins str1, a separator from StringTable and str2. String.valueOf makes a null str2 count as
    // its appended text "null", while a null str1 fails at length(). The computed capacity is only
    // a starting size, and StringBuilder grows past it if needed.
    public static String joinPair(String str1, String str2) {
        int length1 = str1.length();
		int length2 = String.valueOf(str2).length();
		StringBuilder builder = new StringBuilder(length1 + 1 + length2);
		builder.append(str1);
		builder.append(StringTable.get(2456));
		builder.append(str2);
		return builder.toString();
    }

    // Joins three strings with the StringTable separator between each pair, sizing the builder the
    // same way joinPair does.
    public static String joinTriple(String str1, String str2, String str3) {
        int length1 = str1.length();
		int length2 = String.valueOf(str2).length();
		int length3 = String.valueOf(str3).length();
		StringBuilder builder = new StringBuilder(length1 + 2 + length2 + length3);
		builder.append(str1);
		String separator = StringTable.get(2457);
		builder.append(separator);
		builder.append(str2);
		builder.append(separator);
		builder.append(str3);
		return builder.toString();
    }

    // Entry point: returns one certificate array per signer, in the order signers appear, each
    // holding that signer's certificates in listed order. Problems in the ZIP layout or signing
    // block raise SignatureVerificationException, and failed signer or digest checks raise the
    // unchecked SecurityException. The file is opened with a mode string from StringTable and
    // stays open until digest reads through its channel are done.
    public static X509Certificate[][] getSignerCertificates(String apkFile) throws SignatureVerificationException, IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkFile, StringTable.get(2458))) {
            // Find the ZIP End of Central Directory (EoCD) record.
            Pair<ByteBuffer, Long> eocdAndOffsetInFile = findEndOfCentralDirectory(apk);
            if (eocdAndOffsetInFile == null) {
                throw new SignatureVerificationException(StringTable.get(2479) + apk.length() + StringTable.get(2480));
            }
            ByteBuffer eocd = eocdAndOffsetInFile.first;
            long eocdOffset = eocdAndOffsetInFile.second;

            // Reject ZIP64 archives (ZIP64 EoCD locator right before the EoCD).
            long eocdStartPos = eocdOffset - 4 * 5;
            // The ZIP64 locator is 20 bytes long (4 * 5), so its signature would start 20 bytes
            // before the EOCD. A file with fewer bytes than that ahead of the EOCD skips the
            // check.
            if (eocdStartPos >= 0) {
                apk.seek(eocdStartPos);
                // readInt is big-endian, so 0x504b0607 matches the bytes 50 4b 06 07 in the order
                // they sit in the file.
                if (apk.readInt() == 0x504b0607) {
                    throw new SignatureVerificationException(StringTable.get(2478));
                }
            }

            long centralDirOffset = getCentralDirectoryOffset(eocd);

            // The central directory must start before the EOCD and, by the next check, end exactly
            // where the EOCD begins. For example, offset 5000 with size 300 needs the EOCD at
            // 5300, leaving no bytes between them.
            if (centralDirOffset >= eocdOffset) {
                throw new SignatureVerificationException(StringTable.get(2476) + centralDirOffset + StringTable.get(2477) + eocdOffset);
            }

            if (centralDirOffset + getCentralDirectorySize(eocd) != eocdOffset) {
                throw new SignatureVerificationException(StringTable.get(2475));
            }

            // The smallest block accepted below is 32 bytes: a size value of 24 plus its own
            // 8-byte field. A central directory starting before offset 32 leaves no room for such
            // a block.
            if (centralDirOffset < 32) {
                throw new SignatureVerificationException(StringTable.get(2474) + centralDirOffset);
            }

            // Find the APK Signing Block. The block immediately precedes the Central Directory.
            ByteBuffer footer = ByteBuffer.allocate(24);
            // Footer layout: bytes 0-7 hold the block size, and bytes 8-23 hold the two 8-byte
            // magic halves compared next.
            footer.order(ByteOrder.LITTLE_ENDIAN);
            apk.seek(centralDirOffset - footer.capacity());
            apk.readFully(footer.array(), footer.arrayOffset(), footer.capacity());

            // Both magic halves must match, read as little-endian longs, or the file is treated as
            // having no signing block.
            if ((footer.getLong(8) != 2334950737559900225L) ||
                    (footer.getLong(16) != 3617552046287187010L)) {
                throw new SignatureVerificationException(StringTable.get(2473));
            }
            long size = footer.getLong(0);
            // The size value excludes its own leading 8-byte field but includes the 24-byte
            // footer, so values under 24 are invalid. The upper bound keeps size + 8 within int.
            // For example, size 4088 gives totalSize 4096 and a block starting 4096 bytes before
            // the central directory.
            if (size < footer.capacity() || size > Integer.MAX_VALUE - 8) {
                throw new SignatureVerificationException(StringTable.get(2472) + size);
            }
            int totalSize = (int) (size + 8);
            long signingBlockOffset = centralDirOffset - totalSize;

            if (signingBlockOffset < 0) {
                throw new SignatureVerificationException(StringTable.get(2471) + signingBlockOffset);
            }

            ByteBuffer block = ByteBuffer.allocate(totalSize);
            block.order(ByteOrder.LITTLE_ENDIAN);
            apk.seek(signingBlockOffset);
            apk.readFully(block.array(), block.arrayOffset(), block.capacity());

            // The leading and trailing size copies must agree, which catches a footer whose size
            // does not reach back to a matching start.
            long leadingSize = block.getLong(0);
            if (leadingSize != size) {
                throw new SignatureVerificationException(StringTable.get(2469) + leadingSize + StringTable.get(2470) + size);
            }

            // The pair only carries the block and its offset into the names used by the parsing
            // below.
            Pair<ByteBuffer, Long> result = Pair.create(block, signingBlockOffset);
            ByteBuffer apkSigningBlock = result.first;
            long apkSigningBlockOffset = result.second;
            if (apkSigningBlock.order() != ByteOrder.LITTLE_ENDIAN) {
                throw new IllegalArgumentException(StringTable.get(2468));
            }

            // FORMAT:
            // OFFSET       DATA TYPE  DESCRIPTION
            // * @+0  bytes uint64:    size in bytes (excluding this field)
            // * @+8  bytes pairs
            // * @-24 bytes uint64:    size in bytes (same as the one above)
            // * @-16 bytes uint128:   magic

            // Place the buffer at the start of ID-value pairs
            int pos = 8;
            // lastPos is where the 24-byte footer starts, and pos skips the leading size field, so
            // the pair area is [8, capacity - 24). For a 32-byte block this area is empty.
            int lastPos = apkSigningBlock.capacity() - 24;
            if (lastPos < pos) {
                throw new IllegalArgumentException(
                        StringTable.get(2466) + lastPos + StringTable.get(2467) + pos);
            }
            int capacity = apkSigningBlock.capacity();
            if (lastPos > capacity) {
                throw new IllegalArgumentException(
                        StringTable.get(2464) + lastPos + StringTable.get(2465) + capacity);
            }
            int originalLimit = apkSigningBlock.limit();
            int originalPosition = apkSigningBlock.position();
            ByteBuffer pairs;
            // Position is set to 0 before the limit is lowered, so limit() never has to clamp a
            // position past it. The finally block restores the block's own limit and position. The
            // slice keeps only the pair area and is given the block's byte order, since slice()
            // starts big-endian.
            try {
                apkSigningBlock.position(0);
                apkSigningBlock.limit(lastPos);
                apkSigningBlock.position(pos);
                pairs = apkSigningBlock.slice();
                pairs.order(apkSigningBlock.order());
            } finally {
                apkSigningBlock.position(0);
                apkSigningBlock.limit(originalLimit);
                apkSigningBlock.position(originalPosition);
            }

            // id numbers entries from 1 and appears only in error messages.
            int id = 0;
            while (pairs.hasRemaining()) {
            	id++;
                // Each entry starts with an 8-byte length covering the 4-byte ID and the value, so
                // fewer than 8 bytes left means a truncated entry.
                if (pairs.remaining() < 8) {
                    throw new SignatureVerificationException(StringTable.get(2462) + id);
                }
                long length = pairs.getLong();
                if (length < 4 || length > Integer.MAX_VALUE) {
                    throw new SignatureVerificationException(StringTable.get(2460) + id + StringTable.get(2459) + length);
                }
                // valueOffset is where this entry ends and the next one begins. For example, with
                // the position at 8 after the length and a length of 100, it is 108: a 4-byte ID
                // plus a 96-byte value. Lengths under 4 were rejected above because they cannot
                // hold the ID.
                int valueOffset = pairs.position() + (int) length;
                if ((int) length > pairs.remaining()) {
                    throw new SignatureVerificationException(StringTable.get(2460) + id + StringTable.get(2459) + (int) length + StringTable.get(2461) + pairs.remaining());
                }

                int blockIntId = pairs.getInt(); //4 bytes
                // Only the first entry carrying this ID is parsed, and the method returns from
                // inside the loop.
                if (blockIntId != 0x7109871a) { // skip other blocks until the wanted one is found
                    pairs.position(valueOffset);
                    continue;
                }

                // The value after the 4-byte ID, length - 4 bytes, becomes the signature block;
                // sliceBuffer keeps it within the entry.
                ByteBuffer apkSignatureSchemeV2Block = sliceBuffer(pairs, (int) length - 4);
                return verifySigners(apk.getChannel(),
                        new ZipSections(apkSignatureSchemeV2Block, apkSigningBlockOffset, centralDirOffset, eocdOffset, eocd));
            }
            // Reached when the pair area runs out, or is empty, without an entry of that ID.
            throw new SignatureVerificationException(StringTable.get(2463));
        }
    }


    // Looks for an EOCD record whose comment-length field equals exactly the number of bytes after
    // its fixed 22-byte part, so the comment ends at end of file. maxCommentSize caps how far back
    // it looks, and the file size caps it further. For example, a 1000-byte file with 0xffff reads
    // all 1000 bytes and tries offsets 978 down to 0.
    private static Pair<ByteBuffer, Long> searchEndOfCentralDirectory(
            RandomAccessFile apk, int maxCommentSize) throws IOException {
        long fileSize = apk.length();
        if (fileSize < 22) {
            // No space for EoCD record in the file.
            return null;
        }
        // Optimization: 99.99% of APKs have a zero-length comment. For such APKs the EoCD is
        // 22 bytes. Thus we first attempt to read the last 22 bytes of the EoCD to see whether
        // fit corresponds to the EoCD layout with zero-length comment.
        // If we fail to find the EoCD in those bytes, we fall back to reading the whole of the
        // maximum comment length worth of bytes.
        int maxCommentLength = (int) Math.min(maxCommentSize, fileSize - 22);

        int eocdWithCommentSize = 22 + maxCommentLength;

        ByteBuffer buffer = ByteBuffer.allocate(eocdWithCommentSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        long eocdWithCommentPosInFile = fileSize - buffer.capacity();
        apk.seek(eocdWithCommentPosInFile);
        apk.readFully(buffer.array(), buffer.arrayOffset(), buffer.capacity());

        checkLittleEndian(buffer);

        final int eocdIdentifier = 0x06054b50;
        final int commentLengthOffset = 20;
        int eocdPosInBuffer = -1;
        int bufferSize = buffer.capacity();
        if (bufferSize >= 22) {
            // Candidates are tried from the end backwards, so the record with the shortest
            // matching comment wins. i is both the distance back from the zero-comment position
            // and the comment length a candidate must declare.
            for (int expectedEocdPosInBuffer = bufferSize - 22,
                 maxExpectedCommentLength = Math.min(expectedEocdPosInBuffer, 0xffff),
                 i = 0; i <= maxExpectedCommentLength; i++) {
                int candidatePos = expectedEocdPosInBuffer - i;
                if (buffer.getInt(candidatePos) == eocdIdentifier) {
                    // The comment length is an unsigned 16-bit field at offset 20 of the record;
                    // the mask maps a negative short into 0..65535.
                    int commentLength = buffer.getShort(candidatePos + commentLengthOffset) & 0xffff;
                    if (commentLength == i) {
                        eocdPosInBuffer = candidatePos;
                        break;
                    }
                }
            }
        }

        if (eocdPosInBuffer == -1) {
            // No EoCD found in the buffer
            return null;
        }

        // EoCD found
        buffer.position(eocdPosInBuffer);
        // The slice starts at the EOCD record and keeps the comment after it. The order is set
        // again because slice() starts big-endian.
        ByteBuffer eocdAndComment = buffer.slice();
        eocdAndComment.order(ByteOrder.LITTLE_ENDIAN);
        // File offset of the record: a buffer read from offset 100 with the record at buffer
        // position 30 gives 130.
        return Pair.create(eocdAndComment, eocdWithCommentPosInFile + eocdPosInBuffer);
    }


    /**
     * Ensures that byte order of the specified buffer is little-endian.
     */
    private static void checkLittleEndian(ByteBuffer buffer) {
        // Every EOCD accessor calls this first, because their absolute reads and writes use the
        // buffer's own order and would return byte-swapped values on a big-endian buffer.
        if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException(StringTable.get(2481));
        }
    }

    /**
     * int - 4bytes.
     */
    private static long readUnsignedInt(ByteBuffer buffer, int offset) {
        // The mask removes sign extension, so a field holding 0xffffffff reads as 4294967295
        // rather than -1.
        return ((long) buffer.getInt(offset)) & 0xffff_ffffL;
    }

    // Parses the signature block as a length-prefixed list of length-prefixed signers and verifies
    // each one in turn. Each signer adds its content digest to one map keyed by digest ID, shared
    // across all signers. Only after every signer passes are the file's sections digested, once
    // per distinct digest ID. A signer's failure is rethrown as SecurityException carrying its
    // 1-based number.
    private static X509Certificate[][] verifySigners(FileChannel apkChannel, ZipSections zipSections) {
        Map<Integer, byte[]> contentDigestsFromSigningBlock = new HashMap<Integer, byte[]>();
        List<X509Certificate[]> certsOfSigners = new ArrayList<X509Certificate[]>();
        CertificateFactory certFactory;
        try {
            // The certificate type name comes from StringTable; failing to obtain the factory is
            // reported as a RuntimeException rather than a SecurityException.
            certFactory = CertificateFactory.getInstance(StringTable.get(2482));
        } catch (CertificateException e) {
            throw new RuntimeException(StringTable.get(2488), e);
        }
        int signerCount = 0;
        ByteBuffer signers;
        try {
            signers = getLengthPrefixedSlice(zipSections.signatureBlock);
        } catch (IOException e) {
            throw new SecurityException(StringTable.get(2487), e);
        }
        while (signers.hasRemaining()) {
            signerCount++;
            try {
                ByteBuffer signer = getLengthPrefixedSlice(signers);
                X509Certificate[] certs = verifySigner(signer, contentDigestsFromSigningBlock, certFactory);
                certsOfSigners.add(certs);
            } catch (IOException | BufferUnderflowException | SecurityException e) {
                throw new SecurityException(StringTable.get(2483) + signerCount + StringTable.get(2484), e);
            }
        }
        // signerCount stays 0 only when the signer list is empty.
        if (signerCount <= 0) {
            throw new SecurityException(StringTable.get(2486));
        }
        if (contentDigestsFromSigningBlock.isEmpty()) {
            throw new SecurityException(StringTable.get(2485));
        }
        // Content digests are checked only after every signer's signature has passed.
        verifyDigests(contentDigestsFromSigningBlock, apkChannel, zipSections.signingBlockOffset, zipSections.centralDirOffset, zipSections.eocdOffset, zipSections.eocd);
        return certsOfSigners.toArray(new X509Certificate[certsOfSigners.size()][]);

    }

    // A signer record holds signed data, a signature list and a public key, each length-prefixed
    // and read in that order. One supported signature is chosen and checked over the whole signed
    // data with that key. The signed data is then reparsed for its digest list and certificate
    // list. The chosen algorithm's digest goes into the shared map, and the first certificate's
    // key must match the signer's key byte for byte.
    private static X509Certificate[] verifySigner(
            ByteBuffer signer, Map<Integer, byte[]> contentDigestsFromSigningBlock,
            CertificateFactory certFactory) throws IOException {

        ByteBuffer signedData = getLengthPrefixedSlice(signer);
        ByteBuffer signatures = getLengthPrefixedSlice(signer);
        byte[] publicKeyBytes = getLengthPrefixedBytes(signer);

        List<Integer> signatureAlgorithms = new ArrayList<Integer>();
        int bestSigAlgorithm = -1;
        byte[] bestSigAlgorithmSignatureBytes = null;
        int index = 0;
        // Each signature entry holds a 4-byte algorithm ID and then length-prefixed signature
        // bytes, so fewer than 8 bytes cannot hold both.
        while (signatures.hasRemaining()) {
            index++;
            try {
                ByteBuffer signature = getLengthPrefixedSlice(signatures);
                if (signature.remaining() < 8) {
                    throw new SecurityException(StringTable.get(2489));
                }
                int sigAlgorithm = signature.getInt();
                // Every ID is recorded, unsupported ones included, because this list must later
                // equal the digest list in full and in order.
                signatureAlgorithms.add(sigAlgorithm);
                // Skip unsupported signature algorithms.
                switch (sigAlgorithm) {
                    // These seven IDs are the ones the later switches map to key and signature
                    // algorithms; any other ID moves to the next entry via continue.
                    case 0x0101:
                    case 0x0102:
                    case 0x0103:
                    case 0x0104:
                    case 0x201:
                    case 0x202:
                    case 0x301:

                        break;
                    default:
                        continue;
                }

                if (bestSigAlgorithm == -1) {
                    bestSigAlgorithm = sigAlgorithm;
                    bestSigAlgorithmSignatureBytes = getLengthPrefixedBytes(signature);
                } else {
                    // Prefer an algorithm with the larger digest.
                    int oldPriority = getDigestAlgorithmId(bestSigAlgorithm);
                    int newPriority = getDigestAlgorithmId(sigAlgorithm);
                    // The first supported ID is kept and replaced only when it maps to digest ID 1
                    // and a later one does not. For example, 0x0103 followed by 0x0104 ends with
                    // 0x0104, and 0x0104 followed by 0x0103 also keeps 0x0104.
                    if ((newPriority != 1) && (oldPriority == 1)) {
                        bestSigAlgorithm = sigAlgorithm;
                        bestSigAlgorithmSignatureBytes = getLengthPrefixedBytes(signature);
                    }
                }
            } catch (IOException | BufferUnderflowException e) {
                // Length errors inside an entry become a SecurityException carrying that entry's
                // 1-based index.
                throw new SecurityException(StringTable.get(2490) + index, e);
            }
        }
        // index 0 means the signature list was empty; otherwise entries existed but none had a
        // supported ID.
        if (bestSigAlgorithm == -1) {
            if (index == 0) {
                throw new SecurityException(StringTable.get(2491));
            } else {
                throw new SecurityException(StringTable.get(2492));
            }
        }

        // Key algorithm and JCA signature names come from StringTable, and 0x201 and 0x202 share
        // one key algorithm. The default branches cannot be reached, since only the seven filtered
        // IDs can be chosen.
        String unknownAlgorithmPrefix = StringTable.get(2493);
        String keyAlgorithm;
        Pair<String, AlgorithmParameterSpec> signatureAlgorithmDetails;
        switch (bestSigAlgorithm) {
            case 0x0101:
            case 0x0102:
            case 0x0103:
            case 0x0104:
                keyAlgorithm = StringTable.get(2494);
                break;
            case 0x201:
                keyAlgorithm = StringTable.get(2496);
                break;
            case 0x202:
                keyAlgorithm = StringTable.get(2496);
                break;
            case 0x301:
                keyAlgorithm = StringTable.get(2495);
                break;
            default:
                throw new IllegalArgumentException(unknownAlgorithmPrefix + Long.toHexString(bestSigAlgorithm));
        }

        switch (bestSigAlgorithm) {
            // The two PSS cases use a salt length equal to the digest size (32 or 64 bytes), MGF1
            // with the matching SHA variant, and trailer field 1. The remaining cases pass no
            // parameters.
            case 0x0101: {
                MGF1ParameterSpec mgf1ParamSpec = MGF1ParameterSpec.SHA256;
                signatureAlgorithmDetails = Pair.create(StringTable.get(2504), new PSSParameterSpec
                        (StringTable.get(2502),
                                StringTable.get(2503), mgf1ParamSpec, 32, 1));
                break;
            }
            case 0x0102: {
                MGF1ParameterSpec mgf1ParamSpec = MGF1ParameterSpec.SHA512;
                signatureAlgorithmDetails = Pair.create(StringTable.get(2501), new PSSParameterSpec
                        (StringTable.get(2499),
                                StringTable.get(2500), mgf1ParamSpec, 64, 1));
                break;
            }
            case 0x0103:
                signatureAlgorithmDetails = Pair.create(StringTable.get(2498), null);
                break;
            case 0x0104:
                signatureAlgorithmDetails = Pair.create(StringTable.get(2497), null);
                break;
            case 0x201:
                signatureAlgorithmDetails = Pair.create(StringTable.get(2507), null);
                break;
            case 0x202:
                signatureAlgorithmDetails = Pair.create(StringTable.get(2506), null);
                break;
            case 0x301:
                signatureAlgorithmDetails = Pair.create(StringTable.get(2505), null);
                break;
            default:
                throw new IllegalArgumentException(unknownAlgorithmPrefix + Long.toHexString(bestSigAlgorithm));
        }
        String jcaSignatureAlgorithm = signatureAlgorithmDetails.first;
        AlgorithmParameterSpec jcaSignatureAlgorithmParams = signatureAlgorithmDetails.second;
        boolean sigVerified;
        try {
            // The key is decoded from the signer's X.509-encoded public key bytes. Any JCA failure
            // while building the key or checking the signature becomes a SecurityException naming
            // the algorithm.
            PublicKey publicKey =
                    KeyFactory.getInstance(keyAlgorithm).generatePublic(new X509EncodedKeySpec(publicKeyBytes));
            Signature sig = Signature.getInstance(jcaSignatureAlgorithm);
            sig.initVerify(publicKey);
            if (jcaSignatureAlgorithmParams != null) {
                sig.setParameter(jcaSignatureAlgorithmParams);
            }
            // update reads signedData from its position to its limit, so every signed byte is
            // covered, and the buffer is left fully consumed.
            sig.update(signedData);
            sigVerified = sig.verify(bestSigAlgorithmSignatureBytes);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException
                | InvalidAlgorithmParameterException | SignatureException e) {
            throw new SecurityException(StringTable.get(2516) + jcaSignatureAlgorithm + StringTable.get(2517), e);
        }
        if (!sigVerified) {
            throw new SecurityException(jcaSignatureAlgorithm + StringTable.get(2515));
        }
        // clear() rewinds signedData to its start so its digest and certificate lists can be
        // parsed; without it the next read would find no bytes.
        signedData.clear();
        ByteBuffer digests = getLengthPrefixedSlice(signedData);
        List<Integer> digestAlgorithms = new ArrayList<Integer>();
        byte[] contentDigestForThisSigAlgorithm = null;
        index = 0;
        // Each digest entry holds a 4-byte algorithm ID and then length-prefixed digest bytes.
        // Only the entry for the chosen algorithm is kept, and the last one wins if that ID
        // repeats.
        while (digests.hasRemaining()) {
            index++;
            try {
                ByteBuffer digest = getLengthPrefixedSlice(digests);
                if (digest.remaining() < 8) {
                    throw new IOException(StringTable.get(2508));
                }
                int sigAlgorithm = digest.getInt();
                digestAlgorithms.add(sigAlgorithm);
                if (sigAlgorithm == bestSigAlgorithm) {
                    contentDigestForThisSigAlgorithm = getLengthPrefixedBytes(digest);
                }
            } catch (IOException | BufferUnderflowException e) {
                // Parse errors here leave as IOException with the entry index, which verifySigners
                // wraps with the signer number.
                throw new IOException(StringTable.get(2509) + index, e);
            }
        }
        // List equality is order-sensitive, so both lists must name the same IDs in the same
        // order. Because the chosen ID is in the signature list, this also ensures its digest was
        // found above.
        if (!signatureAlgorithms.equals(digestAlgorithms)) {
            throw new SecurityException(StringTable.get(2514));
        }

        int bestSigAlgorithmDigestAlgorithm = getDigestAlgorithmId(bestSigAlgorithm);
        // The map is keyed by digest ID rather than signature ID. Two signers with different
        // signature IDs but the same digest ID must report identical content digests, and each
        // digest ID is computed over the file only once.
        byte[] previousSignerDigest = contentDigestsFromSigningBlock.put(bestSigAlgorithmDigestAlgorithm, contentDigestForThisSigAlgorithm);
        if ((previousSignerDigest != null) &&
                (!MessageDigest.isEqual(previousSignerDigest, contentDigestForThisSigAlgorithm))) {
            throw new SecurityException(
                    getAlgorithmName(bestSigAlgorithmDigestAlgorithm) + StringTable.get(2510));
        }

        // The certificate list follows the digest list inside the signed data; each certificate is
        // a length-prefixed encoding parsed by the factory.
        ByteBuffer certs = getLengthPrefixedSlice(signedData);
        List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
        index = 0;
        while (certs.hasRemaining()) {
            index++;
            byte[] encodedCert = getLengthPrefixedBytes(certs);
            X509Certificate certificate;
            try {
                certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(encodedCert));
            } catch (CertificateException e) {
                throw new SecurityException(StringTable.get(2511) + index, e);
            }
            // Each entry is a SignerCertificate built from the parsed certificate and the exact
            // bytes that were read.
            certificateList.add(new SignerCertificate(certificate, encodedCert));
        }
        if (certificateList.isEmpty()) {
            throw new SecurityException(StringTable.get(2513));
        }
        // The first listed certificate must carry the same encoded public key that checked the
        // signature; later certificates are not compared with it.
        if (!Arrays.equals(publicKeyBytes, certificateList.get(0).getPublicKey().getEncoded())) {
            throw new SecurityException(StringTable.get(2512));
        }
        return certificateList.toArray(new X509Certificate[certificateList.size()]);
    }


    /**
     * Verifies that the digests of the APK contents computed here match the digests
     * recorded by the signers.
     */
    private static void verifyDigests(Map<Integer, byte[]> contentDigestsToVerify,
                                      FileChannel apk,
                                      long apkSigningBlockOffset, long centralDirOffset, long eocdOffset, ByteBuffer eocd) {
        if (contentDigestsToVerify.isEmpty()) {
            throw new SecurityException(StringTable.get(2520));
        }

        // Three sections are digested: every byte before the signing block, the central directory,
        // and the EOCD. The signing block itself is left out.
        DataSource beforeCentralDir = new FileChannelDataSource(apk, 0, apkSigningBlockOffset);
        DataSource centralDir = new FileChannelDataSource(apk, centralDirOffset,
                eocdOffset - centralDirOffset);
        // duplicate() gives the copy its own position and a big-endian order, so the order is set
        // back before the offset write, which checkLittleEndian would otherwise reject. The offset
        // is then set to the block's start; for example, with the block at 4000 and the central
        // directory at 8096, the digested EOCD says 4000.
        ByteBuffer eocdBuf = eocd.duplicate();
        eocdBuf.order(ByteOrder.LITTLE_ENDIAN);
        setCentralDirectoryOffset(eocdBuf, apkSigningBlockOffset);

        DataSource eocdDataSource = new ByteBufferDataSource(eocdBuf);

        // The map's keys are copied into an array so index i here lines up with result i from
        // computeDigests.
        int[] digestAlgorithms = new int[contentDigestsToVerify.size()];
        int digestAlgorithmCount = 0;
        for (int alg : contentDigestsToVerify.keySet()) {
            digestAlgorithms[digestAlgorithmCount] = alg;
            digestAlgorithmCount++;
        }

        byte[][] actualContentDigests;
        try {
            actualContentDigests =
                    computeDigests(
                            digestAlgorithms,
                            new DataSource[]{beforeCentralDir, centralDir, eocdDataSource});
        } catch (DigestException e) {
            throw new SecurityException(StringTable.get(2519), e);
        }
        for (int i = 0; i < digestAlgorithms.length; i++) {
            int digestAlgorithm = digestAlgorithms[i];
            byte[] expectedDigest = contentDigestsToVerify.get(digestAlgorithm);
            byte[] actualDigest = actualContentDigests[i];
            // Each recomputed digest must equal the one the signers stored under that digest ID.
            if (!MessageDigest.isEqual(expectedDigest, actualDigest)) {
                throw new SecurityException(
                        getAlgorithmName(digestAlgorithm) + StringTable.get(2518));
            }
        }
    }


    /**
     * Computes, for each of the provided digest algorithms, one chunked digest over all
     * provided data sources, digested in the order of {@code dataSources}.
     *
     * @return the digests; the digest for {@code digestAlgorithms[i]} is at {@code result[i]}.
     */
    private static byte[][] computeDigests(int[] digestAlgorithms, DataSource[] dataSources)
            throws DigestException {
        // For each digest algorithm the result is computed as follows:
        // 1. Each segment of contents is split into consecutive chunks of 1 MB in size.
        //    The final chunk will be shorter iff the length of segment is not a multiple of 1 MB.
        //    No chunks are zero-length.
        // 2. The digest of each chunk is computed over the concatenation of byte 0xa5, the chunk's
        //    length in bytes (uint32 little-endian) and the chunk's contents.
        // 3. The output digest is computed over the concatenation of the byte 0x5a, the number
        //    of chunks (uint32 little-endian) and the concatenation of digests of chunks of all
        //    segments in-order.

        long totalChunkCountLong = 0;
        // Chunks are counted per source, so no chunk spans two sources. For example, sources of
        // 3.5 MiB, 100 bytes and 22 bytes give 4 + 1 + 1 = 6 chunks.
        for (DataSource dataSource : dataSources) {
            totalChunkCountLong += getChunkCount(dataSource.size());
        }
        // The cap keeps 5 + count × 64 within int for the buffers allocated next; just under it
        // that is about 134 million bytes.
        if (totalChunkCountLong >= 0x1F_FFFF) {
            // Input too long.
            throw new DigestException(StringTable.get(2526) + totalChunkCountLong);
        }
        int totalChunkCount = (int) totalChunkCountLong;

        byte[][] digestsOfChunks = new byte[digestAlgorithms.length][];
        for (int i = 0; i < digestAlgorithms.length; i++) {
            int digestOutputSizeBytes = getDigestOutputSize(digestAlgorithms[i]);
            // Each buffer holds a 5-byte header (0x5a and the little-endian chunk count) followed
            // by one slot per chunk. With 6 chunks and a 32-byte digest it is 5 + 192 = 197 bytes.
            byte[] concatenationOfChunkCountAndChunkDigests =
                    new byte[5 + totalChunkCount * digestOutputSizeBytes];
            concatenationOfChunkCountAndChunkDigests[0] = 0x5a;
            writeChunkSize(totalChunkCount, concatenationOfChunkCountAndChunkDigests);
            digestsOfChunks[i] = concatenationOfChunkCountAndChunkDigests;
        }

        int chunkIndex = 0;
        // One 5-byte prefix is reused for every chunk, with only its four size bytes rewritten
        // each time.
        byte[] chunkContentPrefix = new byte[5];
        chunkContentPrefix[0] = (byte) 0xa5;
        MessageDigest[] mds = new MessageDigest[digestAlgorithms.length];
        for (int i = 0; i < digestAlgorithms.length; i++) {
            String jcaAlgorithmName = getAlgorithmName(digestAlgorithms[i]);
            try {
                mds[i] = MessageDigest.getInstance(jcaAlgorithmName);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(jcaAlgorithmName + StringTable.get(2521), e);
            }
        }
        int dataSourceIndex = 0;

        for (DataSource dataSource : dataSources) {
            long remainingBytes = dataSource.size();
            long offset = 0;
            while (remainingBytes > 0) {
                // Each chunk is 1 MiB except possibly a source's last one, and the prefix enters
                // every digest before the chunk's bytes.
                int chunkSize = (int) Math.min(remainingBytes, CHUNK_SIZE_BYTES);
                writeChunkSize(chunkSize, chunkContentPrefix);
                for (MessageDigest md : mds) {
                    md.update(chunkContentPrefix);
                }
                try {
                    // feedIntoDigests receives the chunk's offset within this source, which
                    // restarts at 0 for each source, while chunkIndex keeps counting across
                    // sources.
                    dataSource.feedIntoDigests(mds, offset, chunkSize);
                } catch (IOException e) {
                    throw new DigestException(
                            StringTable.get(2524) + chunkIndex
                                    + StringTable.get(2525) + dataSourceIndex, e);
                }
                for (int i = 0; i < digestAlgorithms.length; i++) {
                    int digestAlgorithm = digestAlgorithms[i];
                    byte[] concatenationOfChunkCountAndChunkDigests = digestsOfChunks[i];
                    int expectedDigestSizeBytes = getDigestOutputSize(digestAlgorithm);
                    MessageDigest md = mds[i];
                    // digest(buf, off, len) writes the chunk digest straight into its slot and
                    // resets the MessageDigest, so the next chunk starts fresh. For example, with
                    // 32-byte digests, chunk 2's slot starts at 5 + 64 = 69.
                    int actualDigestSizeBytes =
                            md.digest(
                                    concatenationOfChunkCountAndChunkDigests,
                                    5 + chunkIndex * expectedDigestSizeBytes,
                                    expectedDigestSizeBytes);
                    if (actualDigestSizeBytes != expectedDigestSizeBytes) {
                        throw new RuntimeException(
                                StringTable.get(2522)
                                        + md.getAlgorithm() + StringTable.get(2523)
                                        + actualDigestSizeBytes);
                    }
                }
                remainingBytes -= chunkSize;
                chunkIndex++;
                offset += chunkSize;
            }
            dataSourceIndex++;
        }

        // Each final digest covers the whole header-plus-slots buffer and uses a new MessageDigest
        // instance.
        byte[][] result = new byte[digestAlgorithms.length][];
        for (int i = 0; i < digestAlgorithms.length; i++) {
            int digestAlgorithm = digestAlgorithms[i];
            byte[] input = digestsOfChunks[i];
            String jcaAlgorithmName = getAlgorithmName(digestAlgorithm);
            MessageDigest md;
            try {
                md = MessageDigest.getInstance(jcaAlgorithmName);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(jcaAlgorithmName + StringTable.get(2521), e);
            }
            result[i] = md.digest(input);
        }
        return result;
    }


    // Maps a signature algorithm ID to digest ID 1 or 2, the keys that getAlgorithmName and
    // getDigestOutputSize accept. 0x0101, 0x0103, 0x0201 and 0x0301 give 1; 0x0102, 0x0104 and
    // 0x0202 give 2; any other ID throws.
    private static int getDigestAlgorithmId(int sigAlgorithm) {
        switch (sigAlgorithm) {
            case 0x0101:
            case 0x0103:
            case 0x0301:
                return 1;

            case 0x0102:
            case 0x0104:
            case 0x0202:
                return 2;
            case 0x0201:
                return 1;

            default:
                throw new IllegalArgumentException(StringTable.get(2527) + Long.toHexString(sigAlgorithm));
        }
    }

    // Maps a digest ID to its JCA MessageDigest name from StringTable; IDs other than 1 and 2
    // throw.
    private static String getAlgorithmName(int digestAlgorithm) {
        switch (digestAlgorithm) {
            case 1:
                return StringTable.get(2530);
            case 2:
                return StringTable.get(2528);
            default:
                throw new IllegalArgumentException(
                        StringTable.get(2529) + digestAlgorithm);
        }
    }

    // computeDigests uses these sizes to lay out chunk slots and to check each chunk digest's
    // length.
    private static int getDigestOutputSize(int digestAlgorithm) {
        switch (digestAlgorithm) {
            case 1:
                return 256 / 8; //32 byte
            case 2:
                return 512 / 8; //64 byte
            default:
                throw new IllegalArgumentException(
                        StringTable.get(2531) + digestAlgorithm);
        }
    }

    // Returns a view of the next capacity bytes from the buffer's position, in the buffer's byte
    // order, and advances the buffer past them. For example, position 10, limit 100 and capacity
    // 20 give a slice over 10..29 and leave position 30. The limit is restored in finally even
    // when this throws.
    private static ByteBuffer sliceBuffer(ByteBuffer buffer, int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException(StringTable.get(2532) + capacity);
        }
        int originalLimit = buffer.limit();
        int originalPosition = buffer.position();
        try {
            int limit = originalPosition + capacity;
            // A limit below the start position means the int addition wrapped around.
            if ((limit < originalPosition) || (limit > originalLimit)) {
                throw new BufferUnderflowException();
            }
            buffer.limit(limit);
            ByteBuffer result = buffer.slice();
            result.order(buffer.order());
            buffer.position(limit);
            return result;
        } finally {
            buffer.limit(originalLimit);
        }
    }

    // Reads a 4-byte length in the buffer's byte order and returns the next len bytes as a slice,
    // advancing past them. Fewer than 4 bytes left, or a length beyond the remaining bytes, raises
    // IOException; a negative length raises IllegalArgumentException.
    private static ByteBuffer getLengthPrefixedSlice(ByteBuffer source) throws IOException {
        if (source.remaining() < 4) {
            throw new IOException(
                    StringTable.get(2536) + source.remaining());
        }
        int len = source.getInt();
        if (len < 0) {
            throw new IllegalArgumentException(StringTable.get(2535));
        } else if (len > source.remaining()) {
            throw new IOException(
                    StringTable.get(2533) + len +
                            StringTable.get(2534) + source.remaining());
        }
        return sliceBuffer(source, len);
    }


    // The same length-prefixed read, but it copies the bytes into a new array. With fewer than 4
    // bytes left, getInt throws BufferUnderflowException, which the loops in verifySigner and
    // verifySigners catch.
    private static byte[] getLengthPrefixedBytes(ByteBuffer buffer) throws IOException {
        int len = buffer.getInt();
        if (len < 0) {
            throw new IOException(StringTable.get(2539));
        }
        if (len > buffer.remaining()) {
            throw new IOException(
                    StringTable.get(2537) + len +
                            StringTable.get(2538) + buffer.remaining());
        }
        byte[] result = new byte[len];
        buffer.get(result);
        return result;
    }

    // Writes chunkSize as four little-endian bytes into dest[1..4] and leaves dest[0], the marker
    // byte, untouched. For example, 1048576 (0x00100000) becomes 00 00 10 00.
    private static void writeChunkSize(int chunkSize, byte[] dest) {
        dest[1] = (byte) (chunkSize & 0xff);
        dest[2] = (byte) ((chunkSize >>> 8) & 0xff);
        dest[3] = (byte) ((chunkSize >>> 16) & 0xff);
        dest[4] = (byte) ((chunkSize >> 24) & 0xff);
    }

    // One constant drives both chunk counting and chunk splitting, so the two always agree.
    private static final int CHUNK_SIZE_BYTES = 1024 * 1024;

    // Ceiling division: 0 bytes give 0 chunks, 1048576 bytes give 1, and 1048577 bytes give 2.
    private static long getChunkCount(long inputSizeBytes) {
        return (inputSizeBytes + CHUNK_SIZE_BYTES - 1) / CHUNK_SIZE_BYTES;
    }


}
