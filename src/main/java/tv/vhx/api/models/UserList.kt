package tv.vhx.api.models

import tv.vhx.api.models.item.Item

/** One of the signed-in user's lists (continue watching, my list, purchases): its first page of items. */
class UserList(var items: ItemListPage<Item> = ItemListPage())
