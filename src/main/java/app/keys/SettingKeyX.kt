/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyX : SettingKeyBase(StringDecoder.decode(34)) {
companion object}
