/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyG : SettingKeyBase(StringDecoder.decode(7517)) {
companion object}
