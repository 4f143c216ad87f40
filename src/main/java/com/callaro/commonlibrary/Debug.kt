/*
 * Wraps Android Log with static debug and error helpers; the one-argument overloads take their tag
 * from G_2.a with a fixed number, while the others use the caller's tag.
 */
package com.callaro.commonlibrary

import android.util.Log
import fidwow.G_2

class Debug {
    companion object {
        @JvmField val TAG: String? = null

        // 클래스 로드 시 문자열 테이블 초기화
        init {
            G_2.a(Debug::class.java, 43)
        }

        fun Error(tag:String, message:String) {
            Log.e(tag, message)
        }

        fun Log(tag:String, message:String) {
            Log.d(tag, message)
        }

        fun Error(message:String) {
            Log.e(G_2.a(1396), message)
        }

        fun Log(message:String) {
            Log.d(G_2.a(1401), message)
        }
    }
}
