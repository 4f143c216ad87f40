/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyAb : SettingKeyBase(StringDecoder.decode(1853)) {
companion object}
