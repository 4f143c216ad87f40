/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyM : SettingKeyBase(StringDecoder.decode(55)) {
  companion object
}
