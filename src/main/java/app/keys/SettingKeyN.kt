/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyN : SettingKeyBase(StringDecoder.decode(66)) {
companion object}
