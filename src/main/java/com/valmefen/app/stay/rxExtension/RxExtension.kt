package com.valmefen.app.stay.rxExtension

/**
 * null일 수도 있는 변수를 NullableObject로 감쌈
 */
fun <T> T.toNullableObject(): NullableObject<T> {
    // Works on a null receiver too; the wrapper then holds null.
    return NullableObject(this)
}
