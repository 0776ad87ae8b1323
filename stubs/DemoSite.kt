// Stand-in for the app's site, https://demo-site.example, which can't be had here. A MockWebServer
// plays it as an HTTPS tunnel proxy: /app-generator.php?seed=ID answers a card computed from the
// seed, /logo.png a placeholder image (stubs/logo.png). JVM settings (https.proxyHost/Port and
// javax.net.ssl.trustStore) point the app's unchanged URLs at it.
package com.example.easypasscard.stubs

import com.example.easypasscard.ApiResponse
import com.example.easypasscard.Entry
import com.google.gson.Gson
import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

object DemoSite : Dispatcher() {
    const val HOST = "demo-site.example"
    private val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789"

    /** Each connection opens with CONNECT demo-site.example:443, then turns to TLS. */
    override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        if (request.method == "CONNECT") return peek()
        return when (url?.encodedPath) {
            "/app-generator.php" -> MockResponse().setHeader("Content-Type", "application/json")
                .setBody(Gson().toJson(card(url.queryParameter("seed").orEmpty())))
            "/logo.png" -> MockResponse().setHeader("Content-Type", "image/png")
                .setBody(Buffer().write(File("stubs/logo.png").readBytes()))
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Letters A to Z, each with a password taken from SHA-256 of the seed and the letter. */
    fun card(seed: String): ApiResponse {
        if (!seed.matches(Regex("[A-Za-z0-9]{21}"))) return ApiResponse(false, emptyList())
        return ApiResponse(true, ('A'..'Z').map { letter ->
            val digest = MessageDigest.getInstance("SHA-256").digest("$seed:$letter".toByteArray())
            Entry(letter.toString(), digest.take(6).joinToString("") { alphabet[(it.toInt() and 0xff) % alphabet.length].toString() })
        })
    }

    /**
     * Starts the site and points this JVM's HTTPS at it. The root certificate is made once per JVM
     * and kept beside the trust store, as the default trust manager may read the store only once.
     */
    fun start(): MockWebServer {
        val trustStore = System.getProperty("javax.net.ssl.trustStore")?.let(::File)
            ?: File.createTempFile("demo-site-root", ".p12").also { it.deleteOnExit() }
        val pem = File("${trustStore.path}.pem")
        val root = if (pem.exists()) HeldCertificate.decode(pem.readText()) else
            HeldCertificate.Builder().certificateAuthority(0).commonName("demo-site root").build().also { root ->
                pem.writeText(root.certificatePem() + root.privateKeyPkcs8Pem())
                pem.deleteOnExit()
                KeyStore.getInstance("PKCS12").run {
                    load(null, null)
                    setCertificateEntry("demo-site-root", root.certificate)
                    trustStore.outputStream().use { store(it, "changeit".toCharArray()) }
                }
                System.setProperty("javax.net.ssl.trustStore", trustStore.path)
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            }
        val site = HeldCertificate.Builder().addSubjectAlternativeName(HOST).signedBy(root).build()
        val server = MockWebServer()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(site, root.certificate).build()
            .sslSocketFactory(), tunnelProxy = true)
        server.dispatcher = this
        server.start()
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
        return server
    }
}
