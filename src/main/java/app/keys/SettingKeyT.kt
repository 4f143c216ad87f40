/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyT : SettingKeyBase(StringDecoder.decode(12)) {
companion object}
