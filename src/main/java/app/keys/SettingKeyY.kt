/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyY : SettingKeyBase(StringDecoder.decode(37)) {
companion object}
