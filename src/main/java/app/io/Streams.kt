/*
 * Reader helpers share one pattern: read until the end marker, then stop. The line sequence reads
 * one line on demand and caches it until next hands it out. constrainOnce limits it to a single
 * iteration. copyTo moves characters through a buffer and counts them, and readText uses it to
 * collect everything into a StringWriter.
 */
package app.io

import java.io.BufferedReader
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

private class LineSequence(private val reader: BufferedReader) : Sequence<String> {

  override fun iterator(): Iterator<String> = object : Iterator<String> {

    private var done = false

    private var line: String? = null

    override fun hasNext(): Boolean {
      // Reads only when nothing is cached and the end is not reached, so repeated hasNext calls
      // never skip lines.
      if(line==null&&!done) {
        line = reader.readLine()
        if(line==null) {
          done = true
        }
      }
      return line!=null
    }

    override operator fun next(): String {
      if(!hasNext()) {
        throw NoSuchElementException()
      }
      val answer = line
      // Clearing the cache makes the following hasNext read a fresh line.
      line = null
      return answer!!
    }
  }
}

fun Reader.copyTo(writer: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
  var charsCopied: Long = 0
  val buffer = CharArray(bufferSize)
  var chars = read(buffer)
  // read returns -1 at end; zero-length reads keep looping.
  while(chars>=0) {
    writer.write(buffer, 0, chars)
    charsCopied += chars
    chars = read(buffer)
  }
  return charsCopied
}

/**
 * Returns a sequence of the lines in the stream.
 */
fun BufferedReader.lineSequence(): Sequence<String> = LineSequence(this).constrainOnce()

fun Reader.readText(): String {
  val buffer = StringWriter()
  copyTo(buffer)
  return buffer.toString()
}
