package com.callaro.commonlibrary

import android.util.Log
import fidwow.G_2

class Debug {
    companion object {
        @JvmField val TAG: String? = null

        // 클래스 로드 시 문자열 테이블 초기화
        init {
            // The companion init runs on first access, loading the string table before any G_2.a
            // lookup below.
            G_2.a(Debug::class.java, 43)
        }

        fun Error(sAPI:String, sMsg:String) {
            Log.e(sAPI, "$sMsg")
        }

        fun Log(sAPI:String, sMsg:String) {
            Log.d(sAPI, "$sMsg")
        }

        fun Error(sMsg:String) {
            Log.e(G_2.a(1396), "$sMsg")
        }

        fun Log(sMsg:String) {
            Log.d(G_2.a(1401), "$sMsg")
        }
    }
}
