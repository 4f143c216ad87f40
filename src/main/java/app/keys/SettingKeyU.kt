/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyU : SettingKeyBase(StringDecoder.decode(13)) {
companion object}
