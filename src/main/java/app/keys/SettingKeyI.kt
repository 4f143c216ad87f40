/*
 * Subclass of SettingKeyBase that passes a decoded label and has an empty companion.
 */
package app.keys

import decoder.StringDecoder

class SettingKeyI : SettingKeyBase(StringDecoder.decode(282)) {
companion object}
