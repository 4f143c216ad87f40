/*
 * Returns a file's name cut before the last decoded delimiter, or the whole name when it is
 * absent.
 */
package app.io

import decoder.StringDecoder
import java.io.File

fun File.nameWithoutExtension(): String =
    this.name.substringBeforeLast(StringDecoder.decode(1286))
