/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyC : SettingKeyBase(StringDecoder.decode(9699)) {
companion object}
