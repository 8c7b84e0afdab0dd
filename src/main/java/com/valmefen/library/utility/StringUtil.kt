package com.valmefen.library.utility

import java.text.DecimalFormat

/**
 * 스트링 관련 유틸
 */
class StringUtil {
    companion object {
        /**
         * 숫자 포멧설정
         * @param   str String
         * @return  변환된 스트링
         */
        @JvmStatic
        fun numberFormat(str: String): String {
            var ret = str
            try {
                // Only whole numbers in the Long range are formatted, so "1234567" becomes
                // "1,234,567"; "12.5", "" or values that overflow come back unchanged.
                val value: Long = java.lang.Long.parseLong(str)
                val formatter: DecimalFormat = DecimalFormat("#,###")
                ret = formatter.format(value)
            } catch (e: Exception) {
            }

            return ret
        }

        /**
         * 숫자 포멧설정
         * @param   str String
         * @param   withWon Boolean
         * @return  변환된 스트링
         */
        @JvmStatic
        fun priceFormat(
            str: String,
            withWon: Boolean
        ): String {
            var ret = str

            val sFormat = numberFormat(str)

            // The suffix is added only when formatting changed the text, so "500" and input that
            // cannot be parsed come back without "원".
            if (str != sFormat) {
                ret = "$sFormat${if (withWon) "원" else ""}"
            }

            return ret
        }

        /**
         * 숫자 포멧설정
         * @param   source int
         * @return  변환된 스트링
         */
        @JvmStatic
        fun numberFormat(source: Int): String {
            return numberFormat(source.toString())
        }
    }
}
