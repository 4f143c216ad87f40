/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyJ : SettingKeyBase(StringDecoder.decode(47)) {
companion object}
