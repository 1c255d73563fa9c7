package tv.vhx.tv.utils

import androidx.leanback.widget.Presenter
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import tv.vhx.util.download.manager.productApiClient

/** The items of a collection (the given item), loaded page by page. */
class ItemArrayAdapter(val item: Item, autoPaginate: Boolean, presenter: Presenter, pageSize: Int) :
        PagedTypedArrayAdapter<Item>(autoPaginate, pageSize, presenter) {

    /** The card that stands for the rest of the collection. */
    class ViewAllCard(collection: Item) : Item by collection

    /** Set when the items' data changed; the row then reloads when next shown. */
    var outdated = false

    private var viewAllIndex: Int? = null

    override val placeHolder: Item = Video()

    init {
        setDataSource { page ->
            productApiClient.collectionItems(item.id, page, pageSize).map { result ->
                val limit = viewAllIndex
                if (limit == null || result.total <= limit) result
                else ItemListPage(limit + 1, result.total, result.links, result.items.take(limit) + ViewAllCard(item))
            }
        }
    }

    /** Shows at most `index` items, then a "view all" card, and loads no further page. */
    fun setupViewAllCard(index: Int) {
        viewAllIndex = index
    }

    override fun hasNextPage(): Boolean = super.hasNextPage() && (viewAllIndex == null || currentPage == 0)

    override fun refresh() {
        outdated = false
        super.refresh()
    }
}
