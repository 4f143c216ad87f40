/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyO : SettingKeyBase(StringDecoder.decode(72)) {
companion object}
