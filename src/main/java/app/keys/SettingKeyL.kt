/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyL : SettingKeyBase(StringDecoder.decode(49)) {
companion object}
