/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyF : SettingKeyBase(StringDecoder.decode(155)) {
companion object}
