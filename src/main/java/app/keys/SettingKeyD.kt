/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyD : SettingKeyBase(StringDecoder.decode(143)) {
companion object}
