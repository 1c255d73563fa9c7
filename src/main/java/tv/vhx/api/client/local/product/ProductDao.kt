/*
 * Room DAO for the products table. Saves replace any row with the same id. Deletes go by id or
 * clear the table. Reads are a Single for one id or a blocking list of every row.
 */
package tv.vhx.api.client.local.product

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single
import tv.vhx.api.models.Product

/** The products table (its implementation is ProductDao_Impl). */
@Dao
interface ProductDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(vararg products: Product)

    @Query("DELETE FROM products WHERE id = :id")
    fun delete(id: Long)

    @Query("DELETE FROM products")
    fun deleteAll()

    /**
     * The Single ends in an error rather than a null when no row has this id.
     */
    @Query("SELECT * FROM products WHERE id = :id")
    fun get(id: Long): Single<Product>

    @Query("SELECT * FROM products")
    fun all(): List<Product>
}
