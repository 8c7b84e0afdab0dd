/*
 * Checks the log helpers against ShadowLog, which records each Log call with its level, tag and
 * message. Each test starts from a cleared log. The After method turns the global
 * LogExtension.debug flag back off, because every test in the process shares it. Calls made
 * without a tag are logged under the calling class's simple name.
 */
package com.valmefen.library.extension

import android.app.Application
import android.util.Log
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogExtensionTest {
    @Before
    fun clearStartupLogs() = ShadowLog.clear()

    @After
    fun resetDebug() {
        LogExtension.debug = false
    }

    /**
     * Joins level, tag and message into one string per entry, so a single list comparison checks
     * order and all three fields.
     */
    private fun logged() = ShadowLog.getLogs().map { "${it.type}/${it.tag}/${it.msg}" }

    @Test
    fun debugOnlyLogsStayQuietUntilDebugIsSet() {
        var built = false
        logd("T", "tag")
        loge("message")
        logi { built = true; "lazy" }
        logw("T") { built = true; "lazy" }
        var ran = false
        log(true) { ran = true }
        logv("T", "forced", false)
        logd("forced", false)

        // With debug off, only the two calls ending in a false argument reach the log.
        assertEquals(listOf("${Log.VERBOSE}/T/forced", "${Log.DEBUG}/LogExtensionTest/forced"), logged())
        // The message lambdas and the log(true) block never ran, so with debug off nothing is
        // built or executed.
        assertTrue(!built && !ran)
    }

    @Test
    fun eachFamilyLogsAtItsLevelWhileDebugIsSet() {
        LogExtension.debug = true
        logd("T", "d")
        loge("T") { "e" }
        logi("i")
        logv { "v" }
        logw("T", "w")
        // enclosingClass sets the tag to "String" in place of the anonymous receiver's own class.
        object {}.loge("anon", enclosingClass = String::class)

        assertEquals(listOf("${Log.DEBUG}/T/d", "${Log.ERROR}/T/e", "${Log.INFO}/LogExtensionTest/i",
            "${Log.VERBOSE}/LogExtensionTest/v", "${Log.WARN}/T/w", "${Log.ERROR}/String/anon"), logged())
    }
}
