package com.rendarix.mone

import org.junit.rules.ExternalResource
import stubs.server.StubServer

/**
 * Starts the stand-in server on a free port for one test class or test and points the app at it:
 * `stubs.server` for the RxHttp stand-in, and the JVM's HTTP proxy for the clients that are not
 * replaced (the Aliyun OSS SDK, Glide). `http.nonProxyHosts` is cleared, so the JDK's default
 * (localhost, 127.*) applies and the RxHttp stand-in's requests to 127.0.0.1 go direct.
 * The server, its test hooks (grantVip, smsCode) included, is [server].
 */
class StubServerRule : ExternalResource() {
    val server = StubServer()

    override fun before() {
        server.start()
        System.setProperty("stubs.server", server.baseUrl())
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
        System.clearProperty("http.nonProxyHosts")
    }

    override fun after() {
        server.stop()
        for (name in listOf("stubs.server", "http.proxyHost", "http.proxyPort")) System.clearProperty(name)
    }
}
