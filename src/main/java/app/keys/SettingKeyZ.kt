/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyZ : SettingKeyBase(StringDecoder.decode(38)) {
companion object}
