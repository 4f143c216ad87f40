/*
 * Extension functions read a file's full text through a charset reader, or write raw bytes or
 * encoded text; each stream is closed by use, and text defaults to UTF-8.
 */
package app.io

import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset

fun File.readText(charset: Charset = Charsets.UTF_8): String =
    InputStreamReader(this.inputStream(), charset).use(Reader::readText)

fun File.writeBytes(array: ByteArray) {
  FileOutputStream(this).use { fileOutputStream -> fileOutputStream.write(array) }
}

/**
 * The text is encoded to bytes first, then the whole array is written at once.
 */
fun File.writeText(text: String, charset: Charset = Charsets.UTF_8) = writeBytes(text.toByteArray(
    charset))
