/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyH : SettingKeyBase(StringDecoder.decode(208)) {
companion object}
