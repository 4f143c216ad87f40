/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyV : SettingKeyBase(StringDecoder.decode(21)) {
companion object}
