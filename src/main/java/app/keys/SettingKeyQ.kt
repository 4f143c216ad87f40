/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyQ : SettingKeyBase(StringDecoder.decode(107)) {
companion object}
