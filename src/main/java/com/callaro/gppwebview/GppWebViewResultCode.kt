package com.callaro.gppwebview

/**
 * Codes are not contiguous. Match on code, not on ordinal.
 */
enum class GppWebViewResultCode(val code: Int) {
    RESULT_NETWORK_ERROR(100), // 네트워크 오류
    RESULT_URL_OK(200), // URL 접근 정상 처리됨.
    RESULT_HTTP_ERROR(400), // HTTP 오류
    RESULT_SERVER_ERROR(500), // 서버 오류
    RESULT_DEEPLINK_ERROR(995), // 딥링크 오류
    RESULT_EMPTY_URL(996), // URL이 없음.
    RESULT_CUSTOMTABS_ERROR(997), // 커스텀 탭 오류
    RESULT_CUSTOMTABS_NOT_SUPPORT(998), // 커스텀 탭 지원 안됨.
    RESULT_USER_DISMISS(999), // 사용자 취소

    RESULT_LOAD_FAILED(2001), // 로딩 실패
    RESULT_AUTH_FAILED(3001), // 인증실패
    RESULT_SSL_ERROR(4001), // SSL 오류
    RESULT_UNKNOWN_ERROR(-1); // 알 수없는 오류
}
