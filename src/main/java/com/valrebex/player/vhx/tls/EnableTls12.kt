package com.valrebex.player.vhx.tls

import android.os.Build
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

/** Before API 22 some devices offer older TLS first: ask for TLS 1.2 there. */
object EnableTls12 {
    @JvmStatic
    fun onPreApi22(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        if (Build.VERSION.SDK_INT < 22) {
            builder.connectionSpecs(listOf(ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build(), ConnectionSpec.CLEARTEXT))
        }
        return builder
    }
}
