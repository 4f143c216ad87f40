/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyA : SettingKeyBase(StringDecoder.decode(10329)) {
companion object}
