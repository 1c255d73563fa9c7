/*
 * A link object from the API, reduced to its href, which may be absent.
 */
package tv.vhx.api.models

data class Link(var href: String? = null)
