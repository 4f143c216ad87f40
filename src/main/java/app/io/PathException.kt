/*
 * Builds an IOException message from the file path, then appends a decoded separator plus the
 * other path and another separator plus the detail, each only when non-null.
 */
package app.io

import decoder.StringDecoder
import java.io.File
import java.io.IOException

/** An I/O exception which adds path info to the message. */
open class PathException(private val file: File, private val otherFile: File?,
    private val detail: String?) :
    IOException(joinPaths(file, otherFile, detail))

private fun joinPaths(file: File, otherFile: File?, detail: String?): String {
  val sb = StringBuilder(file.toString())
  /**
   * A null otherFile or detail adds nothing, so the message may be just the path.
   */
  if(otherFile!=null) {
    sb.append(StringDecoder.decode(1503) + otherFile)
  }
  if(detail!=null) {
    sb.append(StringDecoder.decode(1504) + detail)
  }
  return sb.toString()
}
