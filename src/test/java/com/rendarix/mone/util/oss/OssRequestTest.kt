/*
 * Runs one object through upload, an existence check, metadata, a read of its URL, download and
 * delete on the stub server, and checks the bytes match at each step. await turns each
 * asynchronous call into a return value. It hands the call a setter and pumps the main looper
 * until the setter has run. callBack maps OssCallBack outcomes to "ok" or a "failed:" string, so
 * one assertion covers both.
 */
package com.rendarix.mone.util.oss

import android.os.Looper
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.rendarix.mone.StubServerRule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * The file storage every file job rests on: OssRequest uploads, inspects, downloads and deletes
 * an object through the real Aliyun OSS SDK, which reaches the stand-in server as its HTTP proxy.
 */
@RunWith(RobolectricTestRunner::class)
class OssRequestTest {
    @get:Rule
    val stub = StubServerRule()

    /** Runs the main looper (OssRequest answers there, 200 ms later) until the call answers. */
    private fun <T : Any> await(call: ((T) -> Unit) -> Unit): T {
        // Stays null until the callback runs; the T : Any bound means null can only mean "no
        // answer yet".
        var answer: T? = null
        call { answer = it }
        val deadline = System.currentTimeMillis() + 20_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            // Each pass moves the looper clock 100 ms, so the 200 ms answer delay passes within
            // two passes; the sleep gives the SDK's threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return answer ?: throw AssertionError("no answer in 20 s")
    }

    private fun callBack(answer: (String) -> Unit) = object : OssCallBack {
        override fun onSuccess() = answer("ok")
        override fun onFailure(errorMsg: String) = answer("failed: $errorMsg")
    }

    @Test
    fun uploadDownloadDelete() {
        val oss = OssRequest.getInstance()
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // 50,000 bytes of a repeating pattern, so a truncated or reordered transfer fails the
        // array comparison.
        val content = ByteArray(50_000) { (it * 7 + 3).toByte() }
        val upload = File(dir, "合同.pdf").apply { writeBytes(content) }
        // The timestamp keeps the key unique across runs, and the name puts non-ASCII characters
        // in the key.
        val fileId = "1/file/${System.currentTimeMillis()}_合同.pdf"

        assertEquals("ok", await<String> { answer -> oss.uploadFile(fileId, upload.path, callBack(answer)) })
        assertTrue(oss.existFile(fileId))
        // Typed Any because success yields ObjectMetadata and failure a String; the cast below
        // fails the test on a failure.
        val metadata = await<Any> { answer ->
            oss.getFileMetadata(fileId, object : OssMetadataCallBack {
                override fun onSuccess(metadata: ObjectMetadata) = answer(metadata)
                override fun onFailure(errorMsg: String) = answer(errorMsg)
            })
        }
        assertEquals(content.size.toLong(), (metadata as ObjectMetadata).contentLength)
        val url = oss.getFileUrl(fileId)
        assertNotNull(url)
        // The URL is read directly, outside the SDK, and must return the uploaded bytes.
        assertArrayEquals(content, URL(url).readBytes())

        val download = File(dir, "download.pdf")
        assertEquals("ok", await<String> { answer -> oss.dowloadFile(fileId, download.path, callBack(answer)) })
        assertArrayEquals(content, download.readBytes())

        assertEquals("ok", await<String> { answer -> oss.deleteFile(fileId, callBack(answer)) })
        assertFalse(oss.existFile(fileId))
        // Downloading the deleted object must report failure through onFailure.
        val missing = await<String> { answer -> oss.dowloadFile(fileId, File(dir, "missing.pdf").path, callBack(answer)) }
        assertTrue(missing, missing.startsWith("failed"))
    }
}
