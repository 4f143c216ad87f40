package app.json

import org.json.JSONObject

class JsonValidator {
  companion object {

    /**
     * 주어진 문자열이 유효한 json 문자열인지 검사하여 돌려줍니다.
     * @return boolean
     * */
    fun isValidJson(string: String): Boolean {
      // Empty input is rejected before any parsing.
      if (string.isEmpty()) {
        return false
      }
      // Only a JSON object counts as valid. A top-level array fails to parse here and gives false.
      return try {
        JSONObject(string)
        true
      } catch (pe: Exception) {
        false
      }
    }
  }
}
