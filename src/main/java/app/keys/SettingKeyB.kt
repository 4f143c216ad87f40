/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyB : SettingKeyBase(StringDecoder.decode(118)) {
companion object}
