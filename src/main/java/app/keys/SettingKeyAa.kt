/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyAa : SettingKeyBase(StringDecoder.decode(1833)) {
companion object}
