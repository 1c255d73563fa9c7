/*
 * Builds the browse screen's rows from paged collection results and starts loading each row's own
 * content on demand. The data source set in init turns each fetched page into ListRows, skips
 * collections whose slug is hidden, and puts a featured collection first. loadContentForRowAt asks
 * a row's ItemArrayAdapter for its first page. Requests for rows that do not exist yet wait in
 * fetchQueue and are replayed whenever rows are set or added.
 */
package tv.vhx.tv.browse.explore

import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.collection.Collection
import tv.vhx.branded.BrandedManager
import tv.vhx.extension.debugLog
import tv.vhx.tv.browse.explore.featured.FeaturedCardPresenter
import tv.vhx.tv.presenter.CardPresenter
import tv.vhx.tv.utils.ItemArrayAdapter
import tv.vhx.tv.utils.PagedTypedArrayAdapter
import tv.vhx.util.Branded

class TvBrowseAdapter : PagedTypedArrayAdapter<ListRow>(
		autoPaginate = false,
		pageSize = VimeoOTTApiClient.settings.browsePageSize,
		presenter = TvBrowseListRowPresenter()
) {

	private companion object {
		// The view more card is added at this index
		const val LAST_INDEX_UNTIL_VIEW_MORE = 9
	}

	private val product = BrandedManager.getBrandedProduct()
	private val productApiClient = VimeoOTTApiClient.product(product)

	/**
	 * Slugs never shown as rows: continue watching and my list always, series and movies only when
	 * the Branded flags ask for it.
	 */
	private val hiddenElementsSlug = hashSetOf<String>()
	/**
	 * Running count of skipped collections across all pages since the last refresh, subtracted
	 * from each page's total.
	 */
	private var hiddenCollections = 0
	/**
	 * A linked set keeps the order of requests and ignores repeated indexes.
	 */
	private var fetchQueue = LinkedHashSet<Int>()
	/**
	 * Index of the row most recently sent to fetchNextPage; rows at or below it, other than row 0,
	 * are not fetched again.
	 */
	var lastRowContentFetchedIndex = 0

	init {
		if (Branded.hideSeries) {
			hiddenElementsSlug.add(VHXApplication.getString(R.string.browse_series_slug))
		}
		if (Branded.hideMovies) {
			hiddenElementsSlug.add(VHXApplication.getString(R.string.browse_movies_slug))
		}
		hiddenElementsSlug.add(VHXApplication.getString(R.string.browse_continue_watching_slug))
		hiddenElementsSlug.add(VHXApplication.getString(R.string.browse_my_list_slug))

		setDataSource {
			debugLog("Browse page $it requested")
			productApiClient.items(it).map { page ->
				val listRowItems = ArrayList<ListRow>(page.items.size)
				for (i in 0 until page.items.size) {
					val collection = page.items[i]

					if (hiddenElementsSlug.contains(collection.slug)) {
						hiddenCollections += 1
					} else {
						if (!collection.isFeatured) {
							listRowItems.add(collection.toListRow())
						} else {
							val elementsPerPage = page.count
							// A featured collection goes to the front of this page's rows with an
							// untitled header and shows up to page.count cards.
							listRowItems.add(0, ListRow(HeaderItem(null), ItemArrayAdapter(collection, true, FeaturedCardPresenter(), elementsPerPage)))
						}
					}
				}
				totalItems = page.total - hiddenCollections
				// Equals the number of rows kept, for example 10 - (10 - 8) = 8 when two of ten
				// collections were skipped.
				val reducedPageSize = page.count - (page.count - listRowItems.size)

				ItemListPage(reducedPageSize, totalItems, null, listRowItems)
			}
		}
	}

	override fun setItems(itemList: MutableList<Any?>?, callback: DiffCallback<*>?) {
		super.setItems(itemList, callback)
		// New rows are now present, so queued row requests can find their adapters.
		fetchEnqueuedIndexes()
	}

	override fun add(item: Any?) {
		super.add(item)
		fetchEnqueuedIndexes()
	}

	override fun add(index: Int, item: Any?) {
		super.add(index, item)
		fetchEnqueuedIndexes()
	}

	override fun addAll(index: Int, items: MutableCollection<Any?>?) {
		super.addAll(index, items)
		fetchEnqueuedIndexes()
	}

	/**
	 * This adapter never pads with placeholder rows, so any access throws.
	 */
	override val placeHolder: ListRow
		get() = throw Exception("Should not have placeholder for ${this::class.java.name}")

	/**
	 * Resets the per-load state first so hidden counts and queued indexes do not carry over into
	 * the reload.
	 */
	override fun refresh() {
		hiddenCollections = 0
		fetchQueue.clear()
		lastRowContentFetchedIndex = 0
		super.refresh()
	}

	private fun fetchEnqueuedIndexes() {
		if (fetchQueue.isNotEmpty()) {
			for (rowNumber in fetchQueue) {
				debugLog("Loading enqueued index: $rowNumber")
				loadContentForRowAt(rowNumber)
			}
			fetchQueue.clear()
		}
	}

	private fun Collection.toListRow(): ListRow {
		val adapter = ItemArrayAdapter(this, true, CardPresenter(true), LAST_INDEX_UNTIL_VIEW_MORE).apply {
			setupViewAllCard(LAST_INDEX_UNTIL_VIEW_MORE)
		}

		return ListRow(this.id, HeaderItem(this.id, this.name), adapter)
	}

	fun loadContentForRowAt(index: Int) {
		when {
			index >= this.size() -> {
				if (fetchQueue.add(index)) {
					debugLog("Enqueued load for row number: $index")
				}
			}
			index > lastRowContentFetchedIndex || index == 0 -> {
				val itemArrayAdapter = (get(index).adapter as ItemArrayAdapter)
				// A fetch starts only if the row has fetched no page yet and has no fetch running.
				if (itemArrayAdapter.currentPage == 0 && !itemArrayAdapter.isFetching) {
					debugLog("ID:${itemArrayAdapter.item.id}, fetching page(${itemArrayAdapter.currentPage + 1})")

					itemArrayAdapter.fetchNextPage()
					lastRowContentFetchedIndex = index
				}
			}
			else -> {
				// Otherwise do nothing
			}
		}
	}
}
