/*
 * Wraps android.util.Log in extension functions, callable on any receiver, that log at the debug,
 * error, info, verbose or warn level behind the global LogExtension.debug switch. Calls with
 * onlyInDebugMode true, the default, log only while debug is set, and calls with false always log.
 * The tag is either passed in or, in the reified inline overloads, taken from the receiver's
 * static class name. The lazy-message overloads build their text only after the switch lets the
 * call through.
 */
package com.valmefen.library.extension

import android.util.Log
import kotlin.reflect.KClass

class LogExtension {
    companion object {
        @JvmField
        var debug = false
    }
}

/**
 * T is the receiver's static type at the call site, so a receiver typed as Any gives "Object". An
 * anonymous class has a blank simple name, so enclosingClass's name is used instead, or
 * "anonymous" when that is null.
 */
inline fun <reified T> T.getClassSimpleName(enclosingClass: KClass<*>?) = if (T::class.java.simpleName.isBlank()) enclosingClass?.simpleName ?: "anonymous" else T::class.java.simpleName
fun <T> T.logd(tag: String, message: String, onlyInDebugMode: Boolean = true) {
    // Reduces to "!onlyInDebugMode || debug". With the default true and debug false nothing is
    // written, and with false the message is written whatever debug holds.
    if (onlyInDebugMode && LogExtension.debug || !onlyInDebugMode) {
        Log.d(tag, message)
    }
}

fun <T> T.loge(tag: String, message: String, onlyInDebugMode: Boolean = true) {
    if (onlyInDebugMode && LogExtension.debug || !onlyInDebugMode) {
        Log.e(tag, message)
    }
}

fun <T> T.logi(tag: String, message: String, onlyInDebugMode: Boolean = true) {
    if (onlyInDebugMode && LogExtension.debug || !onlyInDebugMode) {
        Log.i(tag, message)
    }
}

fun <T> T.logv(tag: String, message: String, onlyInDebugMode: Boolean = true) {
    if (onlyInDebugMode && LogExtension.debug || !onlyInDebugMode) {
        Log.v(tag, message)
    }
}

fun <T> T.logw(tag: String, message: String, onlyInDebugMode: Boolean = true) {
    if (onlyInDebugMode && LogExtension.debug || !onlyInDebugMode) {
        Log.w(tag, message)
    }
}


/**
 * The middle branch returns before any tag is built, so a suppressed call does no class lookup.
 * The first and last branches compute the same tag. T must be reified here, or T::class in
 * getClassSimpleName could not be read.
 */
inline fun <reified T> T.logd(message: String, onlyInDebugMode: Boolean = true, enclosingClass: KClass<*>? = null) {
    val tag = if (onlyInDebugMode && LogExtension.debug) {
        getClassSimpleName(enclosingClass)
    } else if (onlyInDebugMode) {
        return
    } else {
        getClassSimpleName(enclosingClass)
    }

    Log.d(tag, message)
}

inline fun <reified T> T.loge(message: String, onlyInDebugMode: Boolean = true, enclosingClass: KClass<*>? = null) {
    val tag = if (onlyInDebugMode && LogExtension.debug) {
        getClassSimpleName(enclosingClass)
    } else if (onlyInDebugMode) {
        return
    } else {
        getClassSimpleName(enclosingClass)
    }

    Log.e(tag, message)
}

inline fun <reified T> T.logi(message: String, onlyInDebugMode: Boolean = true, enclosingClass: KClass<*>? = null) {
    val tag = if (onlyInDebugMode && LogExtension.debug) {
        getClassSimpleName(enclosingClass)
    } else if (onlyInDebugMode) {
        return
    } else {
        getClassSimpleName(enclosingClass)
    }

    Log.i(tag, message)
}

inline fun <reified T> T.logv(message: String, onlyInDebugMode: Boolean = true, enclosingClass: KClass<*>? = null) {
    val tag = if (onlyInDebugMode && LogExtension.debug) {
        getClassSimpleName(enclosingClass)
    } else if (onlyInDebugMode) {
        return
    } else {
        getClassSimpleName(enclosingClass)
    }

    Log.v(tag, message)
}

inline fun <reified T> T.logw(message: String, onlyInDebugMode: Boolean = true, enclosingClass: KClass<*>? = null) {
    val tag = if (onlyInDebugMode && LogExtension.debug) {
        getClassSimpleName(enclosingClass)
    } else if (onlyInDebugMode) {
        return
    } else {
        getClassSimpleName(enclosingClass)
    }

    Log.w(tag, message)
}

/**
 * lazyMessage runs only after the gate passes, so costly text is never built for a suppressed
 * call. Because the function is inline, the lambda body is placed into the caller.
 */
inline fun <reified T> T.logd(onlyInDebugMode: Boolean = true, enclosingClass: KClass<*>? = null, lazyMessage: () -> String) {
    val tag = if (onlyInDebugMode && LogExtension.debug) {
        getClassSimpleName(enclosingClass)
    } else if (onlyInDebugMode) {
        return
    } else {
        getClassSimpleName(enclosingClass)
    }

    Log.d(tag, lazyMessage())
}

inline fun <reified T> T.loge(onlyInDebugMode: Boolean = true, enclosingClass: KClass<*>? = null, lazyMessage: () -> String) {
    val tag = if (onlyInDebugMode && LogExtension.debug) {
        getClassSimpleName(enclosingClass)
    } else if (onlyInDebugMode) {
        return
    } else {
        getClassSimpleName(enclosingClass)
    }

    Log.e(tag, lazyMessage())
}

inline fun <reified T> T.logi(onlyInDebugMode: Boolean = true, enclosingClass: KClass<*>? = null, lazyMessage: () -> String) {
    val tag = if (onlyInDebugMode && LogExtension.debug) {
        getClassSimpleName(enclosingClass)
    } else if (onlyInDebugMode) {
        return
    } else {
        getClassSimpleName(enclosingClass)
    }

    Log.i(tag, lazyMessage())
}

inline fun <reified T> T.logv(onlyInDebugMode: Boolean = true, enclosingClass: KClass<*>? = null, lazyMessage: () -> String) {
    val tag = if (onlyInDebugMode && LogExtension.debug) {
        getClassSimpleName(enclosingClass)
    } else if (onlyInDebugMode) {
        return
    } else {
        getClassSimpleName(enclosingClass)
    }

    Log.v(tag, lazyMessage())
}

inline fun <reified T> T.logw(onlyInDebugMode: Boolean = true, enclosingClass: KClass<*>? = null, lazyMessage: () -> String) {
    val tag = if (onlyInDebugMode && LogExtension.debug) {
        getClassSimpleName(enclosingClass)
    } else if (onlyInDebugMode) {
        return
    } else {
        getClassSimpleName(enclosingClass)
    }

    Log.w(tag, lazyMessage())
}


/**
 * Runs any block behind the same gate, and its two branches equal one "!onlyInDebugMode || debug"
 * test. onlyInDebugMode has no default here, so every caller must choose it.
 */
fun log(onlyInDebugMode: Boolean, logger: () -> Unit) {
    if (onlyInDebugMode && LogExtension.debug) {
        logger.invoke()
    } else if (!onlyInDebugMode) {
        logger.invoke()
    }
}

/**
 * These explicit-tag lazy variants are not inline, so lazyMessage arrives as a function object. It
 * is still invoked only when the gate passes.
 */
fun <T> T.logd(tag: String, onlyInDebugMode: Boolean = true, lazyMessage: () -> String) {
    if (onlyInDebugMode && LogExtension.debug || !onlyInDebugMode) {
        Log.d(tag, lazyMessage())
    }
}

fun <T> T.loge(tag: String, onlyInDebugMode: Boolean = true, lazyMessage: () -> String) {
    if (onlyInDebugMode && LogExtension.debug || !onlyInDebugMode) {
        Log.e(tag, lazyMessage())
    }
}

fun <T> T.logi(tag: String, onlyInDebugMode: Boolean = true, lazyMessage: () -> String) {
    if (onlyInDebugMode && LogExtension.debug || !onlyInDebugMode) {
        Log.i(tag, lazyMessage())
    }
}

fun <T> T.logv(tag: String, onlyInDebugMode: Boolean = true, lazyMessage: () -> String) {
    if (onlyInDebugMode && LogExtension.debug || !onlyInDebugMode) {
        Log.v(tag, lazyMessage())
    }
}

fun <T> T.logw(tag: String, onlyInDebugMode: Boolean = true, lazyMessage: () -> String) {
    if (onlyInDebugMode && LogExtension.debug || !onlyInDebugMode) {
        Log.w(tag, lazyMessage())
    }
}
