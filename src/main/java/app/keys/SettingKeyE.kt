/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyE : SettingKeyBase(StringDecoder.decode(8183)) {
companion object}
