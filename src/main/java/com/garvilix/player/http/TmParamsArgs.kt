package com.garvilix.player.http

/** TmParams by named arguments for Kotlin callers (the Java class has positional constructors only). */
fun TmParams(email: String? = null, password: String? = null, locale: String? = null,
             facebookId: String? = null, facebookToken: String? = null,
             productId: String? = null, purchaseToken: String? = null): TmParams =
    TmParams(null, email, null, password, null, facebookId, facebookToken, null, null, null, null, productId, purchaseToken, null, locale)
