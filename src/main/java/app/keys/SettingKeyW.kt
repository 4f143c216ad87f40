/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyW : SettingKeyBase(StringDecoder.decode(31)) {
companion object}
