/*
 * A package-private generic interface whose two methods each return a T.
 */
package com.ixdenor.analytics.mobile.tas;

interface MoatPlugin<T> {
    T a();
    T b();
}
