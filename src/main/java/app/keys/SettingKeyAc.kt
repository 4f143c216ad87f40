/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyAc : SettingKeyBase(StringDecoder.decode(1892)) {
companion object}
