/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyS : SettingKeyBase(StringDecoder.decode(0)) {
companion object}
