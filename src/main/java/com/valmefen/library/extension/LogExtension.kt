package com.valmefen.library.extension

class LogExtension {
    companion object {
        @JvmField
        var debug = false
    }
}
