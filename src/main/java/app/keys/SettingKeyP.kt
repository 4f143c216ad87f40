/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyP : SettingKeyBase(StringDecoder.decode(83)) {
companion object}
