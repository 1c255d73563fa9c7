/*
 * Stores and loads Product records in the SQLite table products through Room, flattening each
 * Product and its nested thumbnail, embedded colour, links and monthly and yearly prices into one
 * forty-column row, then rebuilding the object graph on read. The constructor prepares one insert
 * adapter and two reusable delete statements against the given RoomDatabase. save, delete and
 * deleteAll run those inside a transaction, while get and all run SELECT queries and map cursor
 * rows back through the same three converter instances used when writing. The insert column order,
 * the bind indexes and the column names read back must stay in step: index 1 is id, 16–20 the
 * thumbnail, 21 the colour, 22–34 the links and 35–40 the prices. get defers its query until an
 * RxJava Single is subscribed, whereas all queries at once on the calling thread.
 */
package tv.vhx.api.client.local.product;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import tv.vhx.api.models.DateTypeConverter;
import tv.vhx.api.models.Link;
import tv.vhx.api.models.LinkTypeConverter;
import tv.vhx.api.models.Price;
import tv.vhx.api.models.Product;
import tv.vhx.api.models.ProductEmbedded;
import tv.vhx.api.models.ProductLinks;
import tv.vhx.api.models.ProductPrice;
import tv.vhx.api.models.StringListTypeConverter;
import tv.vhx.api.models.Thumbnail;

/**
 * Implements ProductDao for one RoomDatabase. Every statement, converter and cursor mapping below
 * is bound to the database passed to the constructor, so each database needs its own instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductDao_Impl implements ProductDao {
  // Database that every insert, delete, query and transaction in this class runs against. It is
  // set once in the constructor and never replaced.
  private final RoomDatabase __db;

  // Insert helper built once in the constructor. It supplies the INSERT OR REPLACE text and the
  // bind routine that flattens one Product into the forty placeholders.
  private final EntityInsertionAdapter __insertionAdapterOfProduct;

  // Converts Date values to Long for the createdAt and updatedAt columns (4 and 5) and back again
  // when reading. Writing and reading share this one instance, so a change to it affects both
  // directions.
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  // Turns the Product types list into the single text value of column 15, and turns that text back
  // into a list when reading.
  private final StringListTypeConverter __stringListTypeConverter = new StringListTypeConverter();

  // Serialises each of the thirteen Link values of ProductLinks into its own text column (22–34)
  // and parses them back when reading.
  private final LinkTypeConverter __linkTypeConverter = new LinkTypeConverter();

  // Reusable DELETE-by-id statement. delete acquires it at the start of each call and releases it
  // when done.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Reusable statement that empties the whole products table. It is acquired and released by
  // deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // The database asks each DAO for the type converters it needs given to it (none).
  public static List<Class<?>> getRequiredConverters() {
    return java.util.Collections.emptyList();
  }

  // Only builds the helper objects. Each helper receives its SQL text through createQuery, and
  // nothing touches the database until save, delete, deleteAll, get or all is called.
  public ProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProduct = new EntityInsertionAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE follows SQLite conflict rules: if the new row clashes with an existing
        // row on a uniqueness constraint, the old row is removed and the new one is written.
        // Saving a product that already exists therefore overwrites all forty columns instead of
        // failing. The forty placeholders map one-to-one, in order, onto the forty listed columns.
        return "INSERT OR REPLACE INTO `products`(`id`,`name`,`description`,`createdAt`,`updatedAt`,`title`,`isActive`,`moviesCount`,`seriesCount`,`playlistsCount`,`sectionsCount`,`categoriesCount`,`customEmailMessage`,`purchaseType`,`types`,`small`,`medium`,`large`,`source`,`blurred`,`color`,`homePage`,`buyPage`,`self`,`site`,`browsePage`,`productPage`,`customers`,`collections`,`series`,`movies`,`playlists`,`sections`,`categories`,`monthlycents`,`monthlycurrency`,`monthlyformatted`,`yearlycents`,`yearlycurrency`,`yearlyformatted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        // id is a primitive long, so it is bound directly with no null case.
        stmt.bindLong(1, value.getId());
        // Nullable text fields become SQL NULL. The read side uses getString, which returns null
        // for a NULL column, so a null name survives the round trip.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }

        // The Date goes through the converter first. Whenever the converter yields null, the
        // column is stored as NULL rather than as a number.
        final Long _tmp;
        _tmp = __dateTypeConverter.toLong(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }

        final Long _tmp_1;
        _tmp_1 = __dateTypeConverter.toLong(value.getUpdatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }

        // SQLite has no boolean type, so isActive is stored as 1 for true and 0 for false. The
        // read side treats any non-zero value as true.
        final int _tmp_2;
        _tmp_2 = value.isActive() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        // The five counts are primitives and are bound as plain integers, so these columns are
        // never NULL for a saved product.
        stmt.bindLong(8, value.getMoviesCount());
        stmt.bindLong(9, value.getSeriesCount());
        stmt.bindLong(10, value.getPlaylistsCount());
        stmt.bindLong(11, value.getSectionsCount());
        stmt.bindLong(12, value.getCategoriesCount());
        if (value.getCustomEmailMessage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCustomEmailMessage());
        }
        if (value.getPurchaseType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPurchaseType());
        }

        // The whole types list is stored as one text value in column 15. A null result from the
        // converter becomes NULL.
        final String _tmp1;
        _tmp1 = __stringListTypeConverter.toString(value.getTypes());
        if (_tmp1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp1);
        }
        // The Thumbnail is flattened into columns 16–20. A missing Thumbnail writes five NULLs.
        // Because the read side treats five NULLs as no thumbnail, a Thumbnail whose five fields
        // are all null is read back as null, not as an empty Thumbnail.
        if (value.getThumbnail() != null) {
          final Thumbnail _tmpThumbnail = value.getThumbnail();
          if (_tmpThumbnail.getSmall() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpThumbnail.getSmall());
          }
          if (_tmpThumbnail.getMedium() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpThumbnail.getMedium());
          }
          if (_tmpThumbnail.getLarge() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpThumbnail.getLarge());
          }
          if (_tmpThumbnail.getSource() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpThumbnail.getSource());
          }
          if (_tmpThumbnail.getBlurred() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpThumbnail.getBlurred());
          }
        } else {
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
        }
        // ProductEmbedded holds only a colour (column 21). A null embedded object and an embedded
        // object with a null colour both store NULL, and both read back as a null ProductEmbedded.
        if (value.getEmbedded() != null) {
          final ProductEmbedded _tmpEmbedded = value.getEmbedded();
          if (_tmpEmbedded.getColor() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpEmbedded.getColor());
          }
        } else {
          stmt.bindNull(21);
        }
        // Each of the thirteen links is converted to text separately. A null ProductLinks writes
        // NULL into all of columns 22–34, and the read side rebuilds ProductLinks only if at least
        // one of those columns is non-null.
        if (value.getLinks() != null) {
          final ProductLinks _tmpLinks = value.getLinks();
          final String _tmp_3;
          _tmp_3 = __linkTypeConverter.toString(_tmpLinks.getHomePage());
          if (_tmp_3 == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmp_3);
          }

          final String _tmp_4;
          _tmp_4 = __linkTypeConverter.toString(_tmpLinks.getBuyPage());
          if (_tmp_4 == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmp_4);
          }

          final String _tmp_5;
          _tmp_5 = __linkTypeConverter.toString(_tmpLinks.getSelf());
          if (_tmp_5 == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmp_5);
          }

          final String _tmp_6;
          _tmp_6 = __linkTypeConverter.toString(_tmpLinks.getSite());
          if (_tmp_6 == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmp_6);
          }

          final String _tmp_7;
          _tmp_7 = __linkTypeConverter.toString(_tmpLinks.getBrowsePage());
          if (_tmp_7 == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmp_7);
          }

          final String _tmp_8;
          _tmp_8 = __linkTypeConverter.toString(_tmpLinks.getProductPage());
          if (_tmp_8 == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmp_8);
          }

          final String _tmp_9;
          _tmp_9 = __linkTypeConverter.toString(_tmpLinks.getCustomers());
          if (_tmp_9 == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmp_9);
          }

          final String _tmp_10;
          _tmp_10 = __linkTypeConverter.toString(_tmpLinks.getCollections());
          if (_tmp_10 == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmp_10);
          }

          final String _tmp_11;
          _tmp_11 = __linkTypeConverter.toString(_tmpLinks.getSeries());
          if (_tmp_11 == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmp_11);
          }

          final String _tmp_12;
          _tmp_12 = __linkTypeConverter.toString(_tmpLinks.getMovies());
          if (_tmp_12 == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmp_12);
          }

          final String _tmp_13;
          _tmp_13 = __linkTypeConverter.toString(_tmpLinks.getPlaylists());
          if (_tmp_13 == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmp_13);
          }

          final String _tmp_14;
          _tmp_14 = __linkTypeConverter.toString(_tmpLinks.getSections());
          if (_tmp_14 == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmp_14);
          }

          final String _tmp_15;
          _tmp_15 = __linkTypeConverter.toString(_tmpLinks.getCategories());
          if (_tmp_15 == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmp_15);
          }
        } else {
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
        }
        // Prices fill two groups of three columns: monthly in 35–37 and yearly in 38–40. Whenever
        // a Price object exists, its cents are bound as a number, so its cents column is non-null.
        // The read side's all-NULL test therefore still sees the Price even if its currency and
        // formatted text are null. For example, a monthly Price of 499 with no currency or
        // formatted text stores 499, NULL, NULL and reads back as a Price with those values.
        if (value.getPrice() != null) {
          final ProductPrice _tmpPrice = value.getPrice();
          if (_tmpPrice.getMonthly() != null) {
            final Price _tmpMonthly = _tmpPrice.getMonthly();
            stmt.bindLong(35, _tmpMonthly.getCents());
            if (_tmpMonthly.getCurrency() == null) {
              stmt.bindNull(36);
            } else {
              stmt.bindString(36, _tmpMonthly.getCurrency());
            }
            if (_tmpMonthly.getFormatted() == null) {
              stmt.bindNull(37);
            } else {
              stmt.bindString(37, _tmpMonthly.getFormatted());
            }
          } else {
            // A missing monthly price writes three NULLs while the yearly group is still written.
            // A product with only a yearly price therefore keeps its yearly values and reads back
            // with a null monthly Price.
            stmt.bindNull(35);
            stmt.bindNull(36);
            stmt.bindNull(37);
          }
          if (_tmpPrice.getYearly() != null) {
            final Price _tmpYearly = _tmpPrice.getYearly();
            stmt.bindLong(38, _tmpYearly.getCents());
            if (_tmpYearly.getCurrency() == null) {
              stmt.bindNull(39);
            } else {
              stmt.bindString(39, _tmpYearly.getCurrency());
            }
            if (_tmpYearly.getFormatted() == null) {
              stmt.bindNull(40);
            } else {
              stmt.bindString(40, _tmpYearly.getFormatted());
            }
          } else {
            stmt.bindNull(38);
            stmt.bindNull(39);
            stmt.bindNull(40);
          }
        } else {
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
        }
      }
    };
    // One placeholder, filled with the id on every call to delete.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM products WHERE id = ?";
        return _query;
      }
    };
    // Has no WHERE clause, so executing it removes every row in products.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM products";
        return _query;
      }
    };
  }

  @Override
  public void save(Product... products) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfProduct.insert(products);
      // The success mark must be set before endTransaction. Without it, endTransaction rolls back
      // everything inserted in this call.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if the success mark was reached. Releasing afterwards, in the
      // same finally block, returns the shared statement even when the delete throws, so the next
      // call can acquire it again.
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Single<Product> get(long id) {
    final String _sql = "SELECT * FROM products WHERE id = ?";
    // Takes a query object with room for exactly one argument, matching the single placeholder in
    // the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return Single.fromCallable(new Callable<Product>() {
      @Override
      public Product call() throws Exception {
        // The query runs inside call, so nothing reads the database until subscription time. The
        // cursor from each run is closed in the finally block below.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query rather than once per row.
          // getColumnIndexOrThrow throws if a column is missing, so a table lacking any of these
          // forty columns fails the Single before any row is read.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
          final int _cursorIndexOfMoviesCount = _cursor.getColumnIndexOrThrow("moviesCount");
          final int _cursorIndexOfSeriesCount = _cursor.getColumnIndexOrThrow("seriesCount");
          final int _cursorIndexOfPlaylistsCount = _cursor.getColumnIndexOrThrow("playlistsCount");
          final int _cursorIndexOfSectionsCount = _cursor.getColumnIndexOrThrow("sectionsCount");
          final int _cursorIndexOfCategoriesCount = _cursor.getColumnIndexOrThrow("categoriesCount");
          final int _cursorIndexOfCustomEmailMessage = _cursor.getColumnIndexOrThrow("customEmailMessage");
          final int _cursorIndexOfPurchaseType = _cursor.getColumnIndexOrThrow("purchaseType");
          final int _cursorIndexOfTypes = _cursor.getColumnIndexOrThrow("types");
          final int _cursorIndexOfSmall = _cursor.getColumnIndexOrThrow("small");
          final int _cursorIndexOfMedium = _cursor.getColumnIndexOrThrow("medium");
          final int _cursorIndexOfLarge = _cursor.getColumnIndexOrThrow("large");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfBlurred = _cursor.getColumnIndexOrThrow("blurred");
          final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
          final int _cursorIndexOfHomePage = _cursor.getColumnIndexOrThrow("homePage");
          final int _cursorIndexOfBuyPage = _cursor.getColumnIndexOrThrow("buyPage");
          final int _cursorIndexOfSelf = _cursor.getColumnIndexOrThrow("self");
          final int _cursorIndexOfSite = _cursor.getColumnIndexOrThrow("site");
          final int _cursorIndexOfBrowsePage = _cursor.getColumnIndexOrThrow("browsePage");
          final int _cursorIndexOfProductPage = _cursor.getColumnIndexOrThrow("productPage");
          final int _cursorIndexOfCustomers = _cursor.getColumnIndexOrThrow("customers");
          final int _cursorIndexOfCollections = _cursor.getColumnIndexOrThrow("collections");
          final int _cursorIndexOfSeries = _cursor.getColumnIndexOrThrow("series");
          final int _cursorIndexOfMovies = _cursor.getColumnIndexOrThrow("movies");
          final int _cursorIndexOfPlaylists = _cursor.getColumnIndexOrThrow("playlists");
          final int _cursorIndexOfSections = _cursor.getColumnIndexOrThrow("sections");
          final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
          final int _cursorIndexOfMonthlyCents = _cursor.getColumnIndexOrThrow("monthlycents");
          final int _cursorIndexOfMonthlyCurrency = _cursor.getColumnIndexOrThrow("monthlycurrency");
          final int _cursorIndexOfMonthlyFormatted = _cursor.getColumnIndexOrThrow("monthlyformatted");
          final int _cursorIndexOfYearlyCents = _cursor.getColumnIndexOrThrow("yearlycents");
          final int _cursorIndexOfYearlyCurrency = _cursor.getColumnIndexOrThrow("yearlycurrency");
          final int _cursorIndexOfYearlyFormatted = _cursor.getColumnIndexOrThrow("yearlyformatted");
          final Product _result;
          // Only the first row is used. The WHERE clause on id normally yields at most one row,
          // and when it yields none, _result stays null and the exception below is thrown.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Date _tmpCreatedAt;
            final Long _tmp;
            // isNull is checked before getLong because getLong cannot express NULL. The check lets
            // a NULL column reach the converter as a null Long, so a missing date stays missing
            // instead of becoming a fixed number.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTypeConverter.toDate(_tmp);
            final Date _tmpUpdatedAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_1);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final boolean _tmpIsActive;
            final int _tmp_2;
            // Any non-zero stored value counts as true, so the 1 and 0 written by bind read back
            // as true and false.
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_2 != 0;
            final int _tmpMoviesCount;
            _tmpMoviesCount = _cursor.getInt(_cursorIndexOfMoviesCount);
            final int _tmpSeriesCount;
            _tmpSeriesCount = _cursor.getInt(_cursorIndexOfSeriesCount);
            final int _tmpPlaylistsCount;
            _tmpPlaylistsCount = _cursor.getInt(_cursorIndexOfPlaylistsCount);
            final int _tmpSectionsCount;
            _tmpSectionsCount = _cursor.getInt(_cursorIndexOfSectionsCount);
            final int _tmpCategoriesCount;
            _tmpCategoriesCount = _cursor.getInt(_cursorIndexOfCategoriesCount);
            final String _tmpCustomEmailMessage;
            _tmpCustomEmailMessage = _cursor.getString(_cursorIndexOfCustomEmailMessage);
            final String _tmpPurchaseType;
            _tmpPurchaseType = _cursor.getString(_cursorIndexOfPurchaseType);
            final List<String> _tmpTypes;
            final String _tmp_3;
            // The raw text, which may be null, goes straight to the converter. The converter alone
            // decides what a NULL types column becomes.
            _tmp_3 = _cursor.getString(_cursorIndexOfTypes);
            _tmpTypes = __stringListTypeConverter.toStringList(_tmp_3);
            final Thumbnail _tmpThumbnail;
            // The Thumbnail is rebuilt only when at least one of its five columns is non-null. For
            // example, if only large is set, the result is Thumbnail(null, null, large, null,
            // null). If all five are NULL, the product's thumbnail is null.
            if (! (_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred))) {
              final String _tmpSmall;
              _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
              final String _tmpMedium;
              _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
              final String _tmpLarge;
              _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
              final String _tmpSource;
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
              final String _tmpBlurred;
              _tmpBlurred = _cursor.getString(_cursorIndexOfBlurred);
              _tmpThumbnail = new Thumbnail(_tmpSmall,_tmpMedium,_tmpLarge,_tmpSource,_tmpBlurred);
            }  else  {
              _tmpThumbnail = null;
            }
            final ProductEmbedded _tmpEmbedded;
            // The embedded object depends on the colour column alone: a non-null colour gives
            // ProductEmbedded(colour), and NULL gives null.
            if (! (_cursor.isNull(_cursorIndexOfColor))) {
              final String _tmpColor;
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
              _tmpEmbedded = new ProductEmbedded(_tmpColor);
            }  else  {
              _tmpEmbedded = null;
            }
            final ProductLinks _tmpLinks;
            // ProductLinks is built if any of the thirteen link columns is non-null. Every column,
            // including NULL ones, is then passed to toLink, so individual links inside a present
            // ProductLinks may still come out null, depending on the converter.
            if (! (_cursor.isNull(_cursorIndexOfHomePage) && _cursor.isNull(_cursorIndexOfBuyPage) && _cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfSite) && _cursor.isNull(_cursorIndexOfBrowsePage) && _cursor.isNull(_cursorIndexOfProductPage) && _cursor.isNull(_cursorIndexOfCustomers) && _cursor.isNull(_cursorIndexOfCollections) && _cursor.isNull(_cursorIndexOfSeries) && _cursor.isNull(_cursorIndexOfMovies) && _cursor.isNull(_cursorIndexOfPlaylists) && _cursor.isNull(_cursorIndexOfSections) && _cursor.isNull(_cursorIndexOfCategories))) {
              final Link _tmpHomePage;
              final String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfHomePage);
              _tmpHomePage = __linkTypeConverter.toLink(_tmp_4);
              final Link _tmpBuyPage;
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfBuyPage);
              _tmpBuyPage = __linkTypeConverter.toLink(_tmp_5);
              final Link _tmpSelf;
              final String _tmp_6;
              _tmp_6 = _cursor.getString(_cursorIndexOfSelf);
              _tmpSelf = __linkTypeConverter.toLink(_tmp_6);
              final Link _tmpSite;
              final String _tmp_7;
              _tmp_7 = _cursor.getString(_cursorIndexOfSite);
              _tmpSite = __linkTypeConverter.toLink(_tmp_7);
              final Link _tmpBrowsePage;
              final String _tmp_8;
              _tmp_8 = _cursor.getString(_cursorIndexOfBrowsePage);
              _tmpBrowsePage = __linkTypeConverter.toLink(_tmp_8);
              final Link _tmpProductPage;
              final String _tmp_9;
              _tmp_9 = _cursor.getString(_cursorIndexOfProductPage);
              _tmpProductPage = __linkTypeConverter.toLink(_tmp_9);
              final Link _tmpCustomers;
              final String _tmp_10;
              _tmp_10 = _cursor.getString(_cursorIndexOfCustomers);
              _tmpCustomers = __linkTypeConverter.toLink(_tmp_10);
              final Link _tmpCollections;
              final String _tmp_11;
              _tmp_11 = _cursor.getString(_cursorIndexOfCollections);
              _tmpCollections = __linkTypeConverter.toLink(_tmp_11);
              final Link _tmpSeries;
              final String _tmp_12;
              _tmp_12 = _cursor.getString(_cursorIndexOfSeries);
              _tmpSeries = __linkTypeConverter.toLink(_tmp_12);
              final Link _tmpMovies;
              final String _tmp_13;
              _tmp_13 = _cursor.getString(_cursorIndexOfMovies);
              _tmpMovies = __linkTypeConverter.toLink(_tmp_13);
              final Link _tmpPlaylists;
              final String _tmp_14;
              _tmp_14 = _cursor.getString(_cursorIndexOfPlaylists);
              _tmpPlaylists = __linkTypeConverter.toLink(_tmp_14);
              final Link _tmpSections;
              final String _tmp_15;
              _tmp_15 = _cursor.getString(_cursorIndexOfSections);
              _tmpSections = __linkTypeConverter.toLink(_tmp_15);
              final Link _tmpCategories;
              final String _tmp_16;
              _tmp_16 = _cursor.getString(_cursorIndexOfCategories);
              _tmpCategories = __linkTypeConverter.toLink(_tmp_16);
              _tmpLinks = new ProductLinks(_tmpHomePage,_tmpBuyPage,_tmpSelf,_tmpSite,_tmpBrowsePage,_tmpProductPage,_tmpCustomers,_tmpCollections,_tmpSeries,_tmpMovies,_tmpPlaylists,_tmpSections,_tmpCategories);
            }  else  {
              _tmpLinks = null;
            }
            final ProductPrice _tmpPrice;
            // Nullness is tested at two levels. First, all six price columns decide whether a
            // ProductPrice exists at all. Then each group of three decides whether its Price
            // exists. For example, with only yearly columns filled, the result is
            // ProductPrice(null, yearlyPrice).
            if (! (_cursor.isNull(_cursorIndexOfMonthlyCents) && _cursor.isNull(_cursorIndexOfMonthlyCurrency) && _cursor.isNull(_cursorIndexOfMonthlyFormatted) && _cursor.isNull(_cursorIndexOfYearlyCents) && _cursor.isNull(_cursorIndexOfYearlyCurrency) && _cursor.isNull(_cursorIndexOfYearlyFormatted))) {
              final Price _tmpMonthly;
              if (! (_cursor.isNull(_cursorIndexOfMonthlyCents) && _cursor.isNull(_cursorIndexOfMonthlyCurrency) && _cursor.isNull(_cursorIndexOfMonthlyFormatted))) {
                final int _tmpCents;
                _tmpCents = _cursor.getInt(_cursorIndexOfMonthlyCents);
                final String _tmpCurrency;
                _tmpCurrency = _cursor.getString(_cursorIndexOfMonthlyCurrency);
                final String _tmpFormatted;
                _tmpFormatted = _cursor.getString(_cursorIndexOfMonthlyFormatted);
                _tmpMonthly = new Price(_tmpCents,_tmpCurrency,_tmpFormatted);
              }  else  {
                _tmpMonthly = null;
              }
              final Price _tmpYearly;
              if (! (_cursor.isNull(_cursorIndexOfYearlyCents) && _cursor.isNull(_cursorIndexOfYearlyCurrency) && _cursor.isNull(_cursorIndexOfYearlyFormatted))) {
                final int _tmpCents_1;
                _tmpCents_1 = _cursor.getInt(_cursorIndexOfYearlyCents);
                final String _tmpCurrency_1;
                _tmpCurrency_1 = _cursor.getString(_cursorIndexOfYearlyCurrency);
                final String _tmpFormatted_1;
                _tmpFormatted_1 = _cursor.getString(_cursorIndexOfYearlyFormatted);
                _tmpYearly = new Price(_tmpCents_1,_tmpCurrency_1,_tmpFormatted_1);
              }  else  {
                _tmpYearly = null;
              }
              _tmpPrice = new ProductPrice(_tmpMonthly,_tmpYearly);
            }  else  {
              _tmpPrice = null;
            }
            // The constructor argument order differs from the column order: the thumbnail comes
            // after the dates, embedded, links and price follow purchaseType, and types comes
            // last. Any change to Product's constructor must be matched here and in all.
            _result = new Product(_tmpId,_tmpName,_tmpDescription,_tmpCreatedAt,_tmpUpdatedAt,_tmpThumbnail,_tmpTitle,_tmpIsActive,_tmpMoviesCount,_tmpSeriesCount,_tmpPlaylistsCount,_tmpSectionsCount,_tmpCategoriesCount,_tmpCustomEmailMessage,_tmpPurchaseType,_tmpEmbedded,_tmpLinks,_tmpPrice,_tmpTypes);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an empty result is reported as EmptyResultSetException
          // through onError, with the SQL text in the message. Callers must handle that error
          // rather than test for null.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor whether mapping succeeds, throws, or ends with the
          // empty-result exception.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Product> all() {
    final String _sql = "SELECT * FROM products";
    // Zero argument slots, because this SELECT has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Same name-to-index lookups as in get, done once before the row loop. A missing column
      // throws here, before any Product is built.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final int _cursorIndexOfMoviesCount = _cursor.getColumnIndexOrThrow("moviesCount");
      final int _cursorIndexOfSeriesCount = _cursor.getColumnIndexOrThrow("seriesCount");
      final int _cursorIndexOfPlaylistsCount = _cursor.getColumnIndexOrThrow("playlistsCount");
      final int _cursorIndexOfSectionsCount = _cursor.getColumnIndexOrThrow("sectionsCount");
      final int _cursorIndexOfCategoriesCount = _cursor.getColumnIndexOrThrow("categoriesCount");
      final int _cursorIndexOfCustomEmailMessage = _cursor.getColumnIndexOrThrow("customEmailMessage");
      final int _cursorIndexOfPurchaseType = _cursor.getColumnIndexOrThrow("purchaseType");
      final int _cursorIndexOfTypes = _cursor.getColumnIndexOrThrow("types");
      final int _cursorIndexOfSmall = _cursor.getColumnIndexOrThrow("small");
      final int _cursorIndexOfMedium = _cursor.getColumnIndexOrThrow("medium");
      final int _cursorIndexOfLarge = _cursor.getColumnIndexOrThrow("large");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfBlurred = _cursor.getColumnIndexOrThrow("blurred");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfHomePage = _cursor.getColumnIndexOrThrow("homePage");
      final int _cursorIndexOfBuyPage = _cursor.getColumnIndexOrThrow("buyPage");
      final int _cursorIndexOfSelf = _cursor.getColumnIndexOrThrow("self");
      final int _cursorIndexOfSite = _cursor.getColumnIndexOrThrow("site");
      final int _cursorIndexOfBrowsePage = _cursor.getColumnIndexOrThrow("browsePage");
      final int _cursorIndexOfProductPage = _cursor.getColumnIndexOrThrow("productPage");
      final int _cursorIndexOfCustomers = _cursor.getColumnIndexOrThrow("customers");
      final int _cursorIndexOfCollections = _cursor.getColumnIndexOrThrow("collections");
      final int _cursorIndexOfSeries = _cursor.getColumnIndexOrThrow("series");
      final int _cursorIndexOfMovies = _cursor.getColumnIndexOrThrow("movies");
      final int _cursorIndexOfPlaylists = _cursor.getColumnIndexOrThrow("playlists");
      final int _cursorIndexOfSections = _cursor.getColumnIndexOrThrow("sections");
      final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
      final int _cursorIndexOfMonthlyCents = _cursor.getColumnIndexOrThrow("monthlycents");
      final int _cursorIndexOfMonthlyCurrency = _cursor.getColumnIndexOrThrow("monthlycurrency");
      final int _cursorIndexOfMonthlyFormatted = _cursor.getColumnIndexOrThrow("monthlyformatted");
      final int _cursorIndexOfYearlyCents = _cursor.getColumnIndexOrThrow("yearlycents");
      final int _cursorIndexOfYearlyCurrency = _cursor.getColumnIndexOrThrow("yearlycurrency");
      final int _cursorIndexOfYearlyFormatted = _cursor.getColumnIndexOrThrow("yearlyformatted");
      // The list is sized to the row count up front, so adding every row needs no regrowth.
      final List<Product> _result = new ArrayList<Product>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and the
      // loop ends cleanly on an empty table.
      while(_cursor.moveToNext()) {
        final Product _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Date _tmpCreatedAt;
        final Long _tmp;
        // Each row is mapped exactly as in get, starting with the same isNull-before-getLong
        // handling for dates. A change to one mapping must be mirrored in the other and in bind,
        // or records will not round-trip.
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = __dateTypeConverter.toDate(_tmp);
        final Date _tmpUpdatedAt;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_1);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final boolean _tmpIsActive;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpIsActive = _tmp_2 != 0;
        final int _tmpMoviesCount;
        _tmpMoviesCount = _cursor.getInt(_cursorIndexOfMoviesCount);
        final int _tmpSeriesCount;
        _tmpSeriesCount = _cursor.getInt(_cursorIndexOfSeriesCount);
        final int _tmpPlaylistsCount;
        _tmpPlaylistsCount = _cursor.getInt(_cursorIndexOfPlaylistsCount);
        final int _tmpSectionsCount;
        _tmpSectionsCount = _cursor.getInt(_cursorIndexOfSectionsCount);
        final int _tmpCategoriesCount;
        _tmpCategoriesCount = _cursor.getInt(_cursorIndexOfCategoriesCount);
        final String _tmpCustomEmailMessage;
        _tmpCustomEmailMessage = _cursor.getString(_cursorIndexOfCustomEmailMessage);
        final String _tmpPurchaseType;
        _tmpPurchaseType = _cursor.getString(_cursorIndexOfPurchaseType);
        final List<String> _tmpTypes;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTypes);
        _tmpTypes = __stringListTypeConverter.toStringList(_tmp_3);
        final Thumbnail _tmpThumbnail;
        // Same rule as in get: a Thumbnail is created only when at least one of its five columns
        // holds a value.
        if (! (_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred))) {
          final String _tmpSmall;
          _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
          final String _tmpMedium;
          _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
          final String _tmpLarge;
          _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
          final String _tmpSource;
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
          final String _tmpBlurred;
          _tmpBlurred = _cursor.getString(_cursorIndexOfBlurred);
          _tmpThumbnail = new Thumbnail(_tmpSmall,_tmpMedium,_tmpLarge,_tmpSource,_tmpBlurred);
        }  else  {
          _tmpThumbnail = null;
        }
        final ProductEmbedded _tmpEmbedded;
        if (! (_cursor.isNull(_cursorIndexOfColor))) {
          final String _tmpColor;
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
          _tmpEmbedded = new ProductEmbedded(_tmpColor);
        }  else  {
          _tmpEmbedded = null;
        }
        final ProductLinks _tmpLinks;
        // Same thirteen-column test as in get: at least one non-null link column yields a
        // ProductLinks, and each value goes through toLink.
        if (! (_cursor.isNull(_cursorIndexOfHomePage) && _cursor.isNull(_cursorIndexOfBuyPage) && _cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfSite) && _cursor.isNull(_cursorIndexOfBrowsePage) && _cursor.isNull(_cursorIndexOfProductPage) && _cursor.isNull(_cursorIndexOfCustomers) && _cursor.isNull(_cursorIndexOfCollections) && _cursor.isNull(_cursorIndexOfSeries) && _cursor.isNull(_cursorIndexOfMovies) && _cursor.isNull(_cursorIndexOfPlaylists) && _cursor.isNull(_cursorIndexOfSections) && _cursor.isNull(_cursorIndexOfCategories))) {
          final Link _tmpHomePage;
          final String _tmp_4;
          _tmp_4 = _cursor.getString(_cursorIndexOfHomePage);
          _tmpHomePage = __linkTypeConverter.toLink(_tmp_4);
          final Link _tmpBuyPage;
          final String _tmp_5;
          _tmp_5 = _cursor.getString(_cursorIndexOfBuyPage);
          _tmpBuyPage = __linkTypeConverter.toLink(_tmp_5);
          final Link _tmpSelf;
          final String _tmp_6;
          _tmp_6 = _cursor.getString(_cursorIndexOfSelf);
          _tmpSelf = __linkTypeConverter.toLink(_tmp_6);
          final Link _tmpSite;
          final String _tmp_7;
          _tmp_7 = _cursor.getString(_cursorIndexOfSite);
          _tmpSite = __linkTypeConverter.toLink(_tmp_7);
          final Link _tmpBrowsePage;
          final String _tmp_8;
          _tmp_8 = _cursor.getString(_cursorIndexOfBrowsePage);
          _tmpBrowsePage = __linkTypeConverter.toLink(_tmp_8);
          final Link _tmpProductPage;
          final String _tmp_9;
          _tmp_9 = _cursor.getString(_cursorIndexOfProductPage);
          _tmpProductPage = __linkTypeConverter.toLink(_tmp_9);
          final Link _tmpCustomers;
          final String _tmp_10;
          _tmp_10 = _cursor.getString(_cursorIndexOfCustomers);
          _tmpCustomers = __linkTypeConverter.toLink(_tmp_10);
          final Link _tmpCollections;
          final String _tmp_11;
          _tmp_11 = _cursor.getString(_cursorIndexOfCollections);
          _tmpCollections = __linkTypeConverter.toLink(_tmp_11);
          final Link _tmpSeries;
          final String _tmp_12;
          _tmp_12 = _cursor.getString(_cursorIndexOfSeries);
          _tmpSeries = __linkTypeConverter.toLink(_tmp_12);
          final Link _tmpMovies;
          final String _tmp_13;
          _tmp_13 = _cursor.getString(_cursorIndexOfMovies);
          _tmpMovies = __linkTypeConverter.toLink(_tmp_13);
          final Link _tmpPlaylists;
          final String _tmp_14;
          _tmp_14 = _cursor.getString(_cursorIndexOfPlaylists);
          _tmpPlaylists = __linkTypeConverter.toLink(_tmp_14);
          final Link _tmpSections;
          final String _tmp_15;
          _tmp_15 = _cursor.getString(_cursorIndexOfSections);
          _tmpSections = __linkTypeConverter.toLink(_tmp_15);
          final Link _tmpCategories;
          final String _tmp_16;
          _tmp_16 = _cursor.getString(_cursorIndexOfCategories);
          _tmpCategories = __linkTypeConverter.toLink(_tmp_16);
          _tmpLinks = new ProductLinks(_tmpHomePage,_tmpBuyPage,_tmpSelf,_tmpSite,_tmpBrowsePage,_tmpProductPage,_tmpCustomers,_tmpCollections,_tmpSeries,_tmpMovies,_tmpPlaylists,_tmpSections,_tmpCategories);
        }  else  {
          _tmpLinks = null;
        }
        final ProductPrice _tmpPrice;
        // Same two-level price test as in get: the six columns decide whether a ProductPrice
        // exists, and then each group of three decides whether its monthly or yearly Price exists.
        if (! (_cursor.isNull(_cursorIndexOfMonthlyCents) && _cursor.isNull(_cursorIndexOfMonthlyCurrency) && _cursor.isNull(_cursorIndexOfMonthlyFormatted) && _cursor.isNull(_cursorIndexOfYearlyCents) && _cursor.isNull(_cursorIndexOfYearlyCurrency) && _cursor.isNull(_cursorIndexOfYearlyFormatted))) {
          final Price _tmpMonthly;
          if (! (_cursor.isNull(_cursorIndexOfMonthlyCents) && _cursor.isNull(_cursorIndexOfMonthlyCurrency) && _cursor.isNull(_cursorIndexOfMonthlyFormatted))) {
            final int _tmpCents;
            _tmpCents = _cursor.getInt(_cursorIndexOfMonthlyCents);
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfMonthlyCurrency);
            final String _tmpFormatted;
            _tmpFormatted = _cursor.getString(_cursorIndexOfMonthlyFormatted);
            _tmpMonthly = new Price(_tmpCents,_tmpCurrency,_tmpFormatted);
          }  else  {
            _tmpMonthly = null;
          }
          final Price _tmpYearly;
          if (! (_cursor.isNull(_cursorIndexOfYearlyCents) && _cursor.isNull(_cursorIndexOfYearlyCurrency) && _cursor.isNull(_cursorIndexOfYearlyFormatted))) {
            final int _tmpCents_1;
            _tmpCents_1 = _cursor.getInt(_cursorIndexOfYearlyCents);
            final String _tmpCurrency_1;
            _tmpCurrency_1 = _cursor.getString(_cursorIndexOfYearlyCurrency);
            final String _tmpFormatted_1;
            _tmpFormatted_1 = _cursor.getString(_cursorIndexOfYearlyFormatted);
            _tmpYearly = new Price(_tmpCents_1,_tmpCurrency_1,_tmpFormatted_1);
          }  else  {
            _tmpYearly = null;
          }
          _tmpPrice = new ProductPrice(_tmpMonthly,_tmpYearly);
        }  else  {
          _tmpPrice = null;
        }
        // Products are added in cursor order. The SELECT has no ORDER BY, so the order of the list
        // is whatever SQLite returns.
        _item = new Product(_tmpId,_tmpName,_tmpDescription,_tmpCreatedAt,_tmpUpdatedAt,_tmpThumbnail,_tmpTitle,_tmpIsActive,_tmpMoviesCount,_tmpSeriesCount,_tmpPlaylistsCount,_tmpSectionsCount,_tmpCategoriesCount,_tmpCustomEmailMessage,_tmpPurchaseType,_tmpEmbedded,_tmpLinks,_tmpPrice,_tmpTypes);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on failure alike: the cursor is closed, then the query object goes
      // back to Room's pool. Unlike in get, nothing here keeps the statement alive after the call.
      _cursor.close();
      _statement.release();
    }
  }
}
