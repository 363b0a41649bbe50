package com.quanolin.app

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
class MarketCacheDatabase_Impl : MarketCacheDatabase() {
    private val _marketCacheDao: Lazy<MarketCacheDao> = lazy {
        MarketCacheDao_Impl(this)
    }

    public override fun createOpenDelegate(): RoomOpenDelegate {
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5, "012ab7ed56c6e5c871f3ad2834248263", "6d80202aa69330b6130a55d9dcb95350") {
            public override fun createAllTables(connection: SQLiteConnection) {
                connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_quotes` (`symbol` TEXT NOT NULL, `name` TEXT NOT NULL, `exchange` TEXT NOT NULL, `current` REAL NOT NULL, `change` REAL NOT NULL, `percent` REAL NOT NULL, `open` REAL NOT NULL, `high` REAL NOT NULL, `low` REAL NOT NULL, `lastClose` REAL NOT NULL, `volume` REAL NOT NULL, `amount` REAL NOT NULL, `turnoverRate` REAL NOT NULL, `peTtm` REAL NOT NULL, `peDynamic` REAL NOT NULL, `peStatic` REAL NOT NULL, `marketCapital` REAL NOT NULL, `amplitude` REAL NOT NULL, `assetType` TEXT NOT NULL, `tradingStatus` TEXT NOT NULL, `marketStatus` TEXT NOT NULL, `updatedAt` TEXT, `cachedAtMs` INTEGER NOT NULL, PRIMARY KEY(`symbol`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_charts` (`symbol` TEXT NOT NULL, `period` TEXT NOT NULL, `pointsJson` TEXT NOT NULL, `message` TEXT NOT NULL, `cachedAtMs` INTEGER NOT NULL, PRIMARY KEY(`symbol`, `period`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_order_books` (`symbol` TEXT NOT NULL, `levelsJson` TEXT NOT NULL, `message` TEXT NOT NULL, `cachedAtMs` INTEGER NOT NULL, PRIMARY KEY(`symbol`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `market_snapshots` (`symbol` TEXT NOT NULL, `dataset` TEXT NOT NULL, `period` TEXT NOT NULL, `generation` INTEGER NOT NULL, `sourceAt` TEXT NOT NULL, `serverAt` TEXT NOT NULL, `status` TEXT NOT NULL, `capability` TEXT NOT NULL, `payload` TEXT NOT NULL, `cachedAtMs` INTEGER NOT NULL, PRIMARY KEY(`symbol`, `dataset`, `period`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '012ab7ed56c6e5c871f3ad2834248263')")
            }

            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `cached_quotes`")
                connection.execSQL("DROP TABLE IF EXISTS `cached_charts`")
                connection.execSQL("DROP TABLE IF EXISTS `cached_order_books`")
                connection.execSQL("DROP TABLE IF EXISTS `market_snapshots`")
            }

            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                // Drop Room's FTS content sync triggers before migrating.
                val triggers = buildList {
                    connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { statement ->
                        while (statement.step()) {
                            add(statement.getText(0))
                        }
                    }
                }
                for (trigger in triggers) {
                    if (trigger.startsWith("room_fts_content_sync_")) {
                        connection.execSQL("DROP TRIGGER IF EXISTS " + trigger)
                    }
                }
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsCachedQuotes: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
                _columnsCachedQuotes.put("symbol", TableInfo.Column("symbol", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("exchange", TableInfo.Column("exchange", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("current", TableInfo.Column("current", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("change", TableInfo.Column("change", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("percent", TableInfo.Column("percent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("open", TableInfo.Column("open", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("high", TableInfo.Column("high", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("low", TableInfo.Column("low", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("lastClose", TableInfo.Column("lastClose", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("volume", TableInfo.Column("volume", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("turnoverRate", TableInfo.Column("turnoverRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("peTtm", TableInfo.Column("peTtm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("peDynamic", TableInfo.Column("peDynamic", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("peStatic", TableInfo.Column("peStatic", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("marketCapital", TableInfo.Column("marketCapital", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("amplitude", TableInfo.Column("amplitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("assetType", TableInfo.Column("assetType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("tradingStatus", TableInfo.Column("tradingStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("marketStatus", TableInfo.Column("marketStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedQuotes.put("cachedAtMs", TableInfo.Column("cachedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCachedQuotes: MutableSet<TableInfo.ForeignKey> = LinkedHashSet<TableInfo.ForeignKey>()
                val _indicesCachedQuotes: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
                val _infoCachedQuotes: TableInfo = TableInfo("cached_quotes", _columnsCachedQuotes, _foreignKeysCachedQuotes, _indicesCachedQuotes)
                val _existingCachedQuotes: TableInfo = read(connection, "cached_quotes")
                if (!_infoCachedQuotes.equals(_existingCachedQuotes)) {
                    return ValidationResult(false, ("cached_quotes(com.quanolin.app.CachedQuoteEntity).\n"
                            + " Expected:\n" + _infoCachedQuotes + "\n"
                            + " Found:\n" + _existingCachedQuotes))
                }
                val _columnsCachedCharts: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
                _columnsCachedCharts.put("symbol", TableInfo.Column("symbol", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedCharts.put("period", TableInfo.Column("period", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedCharts.put("pointsJson", TableInfo.Column("pointsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedCharts.put("message", TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedCharts.put("cachedAtMs", TableInfo.Column("cachedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCachedCharts: MutableSet<TableInfo.ForeignKey> = LinkedHashSet<TableInfo.ForeignKey>()
                val _indicesCachedCharts: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
                val _infoCachedCharts: TableInfo = TableInfo("cached_charts", _columnsCachedCharts, _foreignKeysCachedCharts, _indicesCachedCharts)
                val _existingCachedCharts: TableInfo = read(connection, "cached_charts")
                if (!_infoCachedCharts.equals(_existingCachedCharts)) {
                    return ValidationResult(false, ("cached_charts(com.quanolin.app.CachedChartEntity).\n"
                            + " Expected:\n" + _infoCachedCharts + "\n"
                            + " Found:\n" + _existingCachedCharts))
                }
                val _columnsCachedOrderBooks: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
                _columnsCachedOrderBooks.put("symbol", TableInfo.Column("symbol", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedOrderBooks.put("levelsJson", TableInfo.Column("levelsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedOrderBooks.put("message", TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCachedOrderBooks.put("cachedAtMs", TableInfo.Column("cachedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCachedOrderBooks: MutableSet<TableInfo.ForeignKey> = LinkedHashSet<TableInfo.ForeignKey>()
                val _indicesCachedOrderBooks: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
                val _infoCachedOrderBooks: TableInfo = TableInfo("cached_order_books", _columnsCachedOrderBooks, _foreignKeysCachedOrderBooks, _indicesCachedOrderBooks)
                val _existingCachedOrderBooks: TableInfo = read(connection, "cached_order_books")
                if (!_infoCachedOrderBooks.equals(_existingCachedOrderBooks)) {
                    return ValidationResult(false, ("cached_order_books(com.quanolin.app.CachedOrderBookEntity).\n"
                            + " Expected:\n" + _infoCachedOrderBooks + "\n"
                            + " Found:\n" + _existingCachedOrderBooks))
                }
                val _columnsMarketSnapshots: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
                _columnsMarketSnapshots.put("symbol", TableInfo.Column("symbol", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMarketSnapshots.put("dataset", TableInfo.Column("dataset", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMarketSnapshots.put("period", TableInfo.Column("period", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMarketSnapshots.put("generation", TableInfo.Column("generation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMarketSnapshots.put("sourceAt", TableInfo.Column("sourceAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMarketSnapshots.put("serverAt", TableInfo.Column("serverAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMarketSnapshots.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMarketSnapshots.put("capability", TableInfo.Column("capability", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMarketSnapshots.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMarketSnapshots.put("cachedAtMs", TableInfo.Column("cachedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysMarketSnapshots: MutableSet<TableInfo.ForeignKey> = LinkedHashSet<TableInfo.ForeignKey>()
                val _indicesMarketSnapshots: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
                val _infoMarketSnapshots: TableInfo = TableInfo("market_snapshots", _columnsMarketSnapshots, _foreignKeysMarketSnapshots, _indicesMarketSnapshots)
                val _existingMarketSnapshots: TableInfo = read(connection, "market_snapshots")
                if (!_infoMarketSnapshots.equals(_existingMarketSnapshots)) {
                    return ValidationResult(false, ("market_snapshots(com.quanolin.app.CachedMarketSnapshotEntity).\n"
                            + " Expected:\n" + _infoMarketSnapshots + "\n"
                            + " Found:\n" + _existingMarketSnapshots))
                }
                return ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    public override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap<String, String>()
        val _viewTables: MutableMap<String, Set<String>> = LinkedHashMap<String, Set<String>>()
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "cached_quotes", "cached_charts", "cached_order_books", "market_snapshots")
    }

    public override fun clearAllTables() {
        super.performClear(false, "cached_quotes", "cached_charts", "cached_order_books", "market_snapshots")
    }

    public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap<KClass<*>, List<KClass<*>>>()
        _typeConvertersMap.put(MarketCacheDao::class, MarketCacheDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = LinkedHashSet<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
        return _autoMigrations
    }

    public override fun marketCacheDao(): MarketCacheDao = _marketCacheDao.value
}
