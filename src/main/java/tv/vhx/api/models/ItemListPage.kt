package tv.vhx.api.models

/** One page of a list: its size, the list's total and the items (read by CustomJsonDeserializers). */
class ItemListPage<T>(
    var count: Int = 0,
    var total: Int = 0,
    var links: ListLinks? = null,
    var items: List<T> = emptyList()
)
