/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyK : SettingKeyBase(StringDecoder.decode(48)) {
companion object}
