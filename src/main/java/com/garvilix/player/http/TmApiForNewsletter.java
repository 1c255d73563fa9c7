package com.garvilix.player.http;

import e.c.a_2;
import e.c.k;
import e.c.o;

import io.a.g_2;

/**
 * Sign-up call. The TmParams body is sent with a JSON content type.
 */
public interface TmApiForNewsletter {
    @k(a = {"Content-Type: application/json; charset=utf-8"})
    @o(a = "/editions/sign-up")
    g_2<Object> newsletterSignup(@a_2 TmParams tmParams);
}
