package com.valmefen.library.utility

object CharacterUtil {
    private fun getTypeCountWithEmoji(charSequence: CharSequence?): Int {
        return getTypeCountWithEmoji(charSequence?.toString())
    }
    fun getLengthWithEmoji(charSequence: CharSequence?): Int {
        return getLengthWithEmoji(charSequence?.toString())
    }
    fun getMaxLengthWithEmoji(charSequence: CharSequence?, limitLength: Int): Int {
        return getMaxLengthWithEmoji(charSequence?.toString(), limitLength)
    }
    fun isOverMaxLengthWithEmoji(charSequence: String?, limitLength: Int): Boolean {
        val typeLength = getTypeCountWithEmoji(charSequence)
        // The maximum is never below limitLength, and a limit of 0 or less never reports over. For
        // limit 2, "ab😀" has 4 units against a max of 2, so it is over. For limit 3, the max is 4,
        // so it is not.
        val maxLength = getMaxLengthWithEmoji(charSequence, limitLength).let { if (it < limitLength) limitLength else it }
        return limitLength > 0 && typeLength > maxLength
    }

    fun isOverMaxLengthWithEmojitxt(charSequence: CharSequence?, limitLength: Int): Boolean {
        val typeLength = getTypeCountWithEmoji(charSequence)
        val maxLength = getMaxLengthWithEmoji(charSequence, limitLength).let { if (it < limitLength) limitLength else it }
        return limitLength > 0 && typeLength > maxLength
    }
    /**
     * 텍스트내 이모티콘 유형
     * 안드로이드는 unicode type을 구해서 동일한 조건으로 이모지를 판별한다.
     */
    private fun getTypeCountWithEmoji(charSequence: String?): Int {
        if (charSequence == null) return 0
        var multiByteLength = 0 // 2바이트
        var singleByteLength = 0 // 1바이트
        charSequence.trim().forEach { char ->
            when (Character.getType(char)) {
                Character.SURROGATE.toInt(), Character.OTHER_SYMBOL.toInt() -> multiByteLength++
                else -> singleByteLength++
            }
        }
        return multiByteLength + singleByteLength
    }
    /*
    글자수로 변환, 1글자당 2바이트로 이모지를 포함해서 텍스트 게산
     */
    fun getLengthWithEmoji(charSequence: String?): Int {
        if (charSequence == null) return 0
        var multiByteLength = 0 // 2바이트
        var singleByteLength = 0 // 1바이트
        charSequence.trim().forEach { char ->
            when (Character.getType(char)) {
                Character.SURROGATE.toInt(), Character.OTHER_SYMBOL.toInt() -> multiByteLength++
                else -> singleByteLength++
            }
        }
        // Surrogate and other-symbol units are halved, so "a😀" gives 1 + 2/2 = 2. An odd count loses
        // one to integer division.
        return multiByteLength / 2 + singleByteLength
    }

    fun getMaxLengthWithEmoji(charSequence: String?, limitLength: Int): Int {
        if (charSequence == null) return limitLength
        /**
         * 이모티콘 리스트 처리
         *
         * @param[value=0] 2바이트 텍스트
         * @param[value=1] 1바이트 텍스트
         */
        val emojiIdxList = mutableListOf<Int>()

        var tempIdx = 0

        // tempIdx marks the next unit to classify. A surrogate or other-symbol unit records 0 and jumps
        // two indices, so one emoji pair gives one entry. The unit after it is skipped whatever it
        // is.
        charSequence.trim().forEachIndexed { index, char ->
            when (Character.getType(char)) {
                Character.SURROGATE.toInt(), Character.OTHER_SYMBOL.toInt() -> {
                    if (index == tempIdx) {
                        emojiIdxList.add(0)
                        tempIdx += 2
                    }
                }
                else -> {
                    if (index == tempIdx) {
                        emojiIdxList.add(1)
                        tempIdx++
                    }
                }
            }
        }

        var calcLength = 0
        val diffLength = limitLength - emojiIdxList.size

        // Only the first limitLength entries are summed: 2 for each pair entry and 1 for each
        // other.
        emojiIdxList.forEachIndexed { index, type ->
            if (index < limitLength) {
                calcLength += if (type == 0) 2 else 1
            }
        }
        // Each unused slot below limitLength adds 2. For limit 5 and "a😀", entries are [1,0], so 3
        // + 3*2 = 9.
        return if (diffLength > 0) {
            calcLength + (diffLength * 2)
        } else {
            calcLength
        }
    }
}
