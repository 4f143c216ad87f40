/*
 * Abstract base that holds one label string, which subclasses may override because it is open.
 */
package app.keys

abstract class SettingKeyBase(open val label: String)
