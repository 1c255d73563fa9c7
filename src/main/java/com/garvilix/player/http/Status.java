/*
 * Call outcomes. TmApiResults returns success with a user, badEmailOrPassword for HTTP 401,
 * emailAlreadyRegistered for 409, and unknown for everything else.
 */
package com.garvilix.player.http;

public enum Status {
    success,
    badEmailOrPassword,
    emailAlreadyRegistered,
    unknown
}
