/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyR : SettingKeyBase(StringDecoder.decode(11)) {
companion object}
