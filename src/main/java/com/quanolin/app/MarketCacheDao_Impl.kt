/*
 * Keeps a local cache of market data in four Room tables: quotes, charts, order books and market
 * snapshots. Each of the four entity types has an insert adapter that binds an entity's fields to
 * a fixed INSERT OR REPLACE statement, and the put methods run these adapters inside a write
 * transaction. The read methods prepare a SELECT, bind their arguments, look up result columns and
 * copy each row into an entity, closing the statement in a finally block. Queries filtered by a
 * list of symbols build their SQL per call with one placeholder per symbol. Two delete methods
 * prune charts and order books by cache age, and a third drops quotes whose symbol is outside a
 * kept set.
 */
package com.quanolin.app

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements MarketCacheDao on one RoomDatabase. Writes go through performSuspending with
 * isReadOnly false and inTransaction true, so each put or delete runs on a write connection inside
 * its own transaction. Reads pass isReadOnly true and inTransaction false, so they may use a read
 * connection and take no transaction.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class MarketCacheDao_Impl(
  __db: RoomDatabase,
) : MarketCacheDao {
  /**
   * Source of every connection used below. It is set once in init from the constructor parameter
   * of the same name, which shadows it there.
   */
  private val __db: RoomDatabase

  /**
   * Writes one cached_quotes row per entity. With OR REPLACE, a row that conflicts on a uniqueness
   * constraint is deleted and the new one inserted, so putting a quote again overwrites it instead
   * of failing.
   */
  private val __insertAdapterOfCachedQuoteEntity: EntityInsertAdapter<CachedQuoteEntity> =
      object : EntityInsertAdapter<CachedQuoteEntity>() {
    // The 23 columns here must stay in the same order as the bind indexes below, because SQLite
    // numbers the ? placeholders from 1 in order of appearance. Moving a column in only one place
    // would store values under the wrong column names.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_quotes` (`symbol`,`name`,`exchange`,`current`,`change`,`percent`,`open`,`high`,`low`,`lastClose`,`volume`,`amount`,`turnoverRate`,`peTtm`,`peDynamic`,`peStatic`,`marketCapital`,`amplitude`,`assetType`,`tradingStatus`,`marketStatus`,`updatedAt`,`cachedAtMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds fields by position: text columns with bindText, prices and ratios with bindDouble, and
    // cachedAtMs with bindLong.
    protected override fun bind(statement: SQLiteStatement, entity: CachedQuoteEntity) {
      statement.bindText(1, entity.symbol)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.exchange)
      statement.bindDouble(4, entity.current)
      statement.bindDouble(5, entity.change)
      statement.bindDouble(6, entity.percent)
      statement.bindDouble(7, entity.open)
      statement.bindDouble(8, entity.high)
      statement.bindDouble(9, entity.low)
      statement.bindDouble(10, entity.lastClose)
      statement.bindDouble(11, entity.volume)
      statement.bindDouble(12, entity.amount)
      statement.bindDouble(13, entity.turnoverRate)
      statement.bindDouble(14, entity.peTtm)
      statement.bindDouble(15, entity.peDynamic)
      statement.bindDouble(16, entity.peStatic)
      statement.bindDouble(17, entity.marketCapital)
      statement.bindDouble(18, entity.amplitude)
      statement.bindText(19, entity.assetType)
      statement.bindText(20, entity.tradingStatus)
      statement.bindText(21, entity.marketStatus)
      // updatedAt is the only nullable field in this entity, so it alone is checked, and an absent
      // value is written as SQL NULL.
      val _tmpUpdatedAt: String? = entity.updatedAt
      if (_tmpUpdatedAt == null) {
        statement.bindNull(22)
      } else {
        statement.bindText(22, _tmpUpdatedAt)
      }
      statement.bindLong(23, entity.cachedAtMs)
    }
  }

  /**
   * Writes or replaces one cached_charts row. The chart points are stored as a single text value
   * in pointsJson, and this adapter passes that text through as-is.
   */
  private val __insertAdapterOfCachedChartEntity: EntityInsertAdapter<CachedChartEntity> =
      object : EntityInsertAdapter<CachedChartEntity>() {
    // Five placeholders, filled by bind indexes 1 to 5 in the listed column order.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_charts` (`symbol`,`period`,`pointsJson`,`message`,`cachedAtMs`) VALUES (?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CachedChartEntity) {
      statement.bindText(1, entity.symbol)
      statement.bindText(2, entity.period)
      statement.bindText(3, entity.pointsJson)
      statement.bindText(4, entity.message)
      statement.bindLong(5, entity.cachedAtMs)
    }
  }

  /**
   * Writes or replaces one cached_order_books row. The book levels are stored as one text value in
   * levelsJson.
   */
  private val __insertAdapterOfCachedOrderBookEntity: EntityInsertAdapter<CachedOrderBookEntity> =
      object : EntityInsertAdapter<CachedOrderBookEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_order_books` (`symbol`,`levelsJson`,`message`,`cachedAtMs`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CachedOrderBookEntity) {
      statement.bindText(1, entity.symbol)
      statement.bindText(2, entity.levelsJson)
      statement.bindText(3, entity.message)
      statement.bindLong(4, entity.cachedAtMs)
    }
  }

  /**
   * Writes or replaces one market_snapshots row. generation and cachedAtMs are bound as integers
   * and the other eight fields as text, in the order of the column list.
   */
  private val __insertAdapterOfCachedMarketSnapshotEntity:
      EntityInsertAdapter<CachedMarketSnapshotEntity> = object :
      EntityInsertAdapter<CachedMarketSnapshotEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `market_snapshots` (`symbol`,`dataset`,`period`,`generation`,`sourceAt`,`serverAt`,`status`,`capability`,`payload`,`cachedAtMs`) VALUES (?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CachedMarketSnapshotEntity) {
      statement.bindText(1, entity.symbol)
      statement.bindText(2, entity.dataset)
      statement.bindText(3, entity.period)
      statement.bindLong(4, entity.generation)
      statement.bindText(5, entity.sourceAt)
      statement.bindText(6, entity.serverAt)
      statement.bindText(7, entity.status)
      statement.bindText(8, entity.capability)
      statement.bindText(9, entity.payload)
      statement.bindLong(10, entity.cachedAtMs)
    }
  }

  /**
   * Stores the constructor argument in the backing field that the adapters' callers and every
   * query use.
   */
  init {
    this.__db = __db
  }

  /**
   * Inserts the whole list in one call while the transaction is open, so the batch commits
   * together or rolls back together if a bind or step throws. An empty list inserts nothing.
   */
  public override suspend fun putQuotes(entities: List<CachedQuoteEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedQuoteEntity.insert(_connection, entities)
  }

  /**
   * Single-row upsert of one chart, run in its own write transaction.
   */
  public override suspend fun putChart(entity: CachedChartEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedChartEntity.insert(_connection, entity)
  }

  /**
   * Single-row upsert of one order book, run in its own write transaction.
   */
  public override suspend fun putOrderBook(entity: CachedOrderBookEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedOrderBookEntity.insert(_connection, entity)
  }

  /**
   * Writes all snapshots in one transaction, the same way putQuotes does.
   */
  public override suspend fun putSnapshots(snapshots: List<CachedMarketSnapshotEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedMarketSnapshotEntity.insert(_connection, snapshots)
  }

  /**
   * Returns every cached quote. Sorting by name and then symbol gives a fixed order when names
   * repeat: two rows named the same with symbols B and A come back as A, then B. An empty table
   * gives an empty list.
   */
  public override suspend fun quotes(): List<CachedQuoteEntity> {
    val _sql: String = "SELECT * FROM cached_quotes ORDER BY name, symbol"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * leaves the column order to the table, so each index is looked up by name. A
        // missing column throws before any row is read.
        val _columnIndexOfSymbol: Int = getColumnIndexOrThrow(_stmt, "symbol")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfExchange: Int = getColumnIndexOrThrow(_stmt, "exchange")
        val _columnIndexOfCurrent: Int = getColumnIndexOrThrow(_stmt, "current")
        val _columnIndexOfChange: Int = getColumnIndexOrThrow(_stmt, "change")
        val _columnIndexOfPercent: Int = getColumnIndexOrThrow(_stmt, "percent")
        val _columnIndexOfOpen: Int = getColumnIndexOrThrow(_stmt, "open")
        val _columnIndexOfHigh: Int = getColumnIndexOrThrow(_stmt, "high")
        val _columnIndexOfLow: Int = getColumnIndexOrThrow(_stmt, "low")
        val _columnIndexOfLastClose: Int = getColumnIndexOrThrow(_stmt, "lastClose")
        val _columnIndexOfVolume: Int = getColumnIndexOrThrow(_stmt, "volume")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfTurnoverRate: Int = getColumnIndexOrThrow(_stmt, "turnoverRate")
        val _columnIndexOfPeTtm: Int = getColumnIndexOrThrow(_stmt, "peTtm")
        val _columnIndexOfPeDynamic: Int = getColumnIndexOrThrow(_stmt, "peDynamic")
        val _columnIndexOfPeStatic: Int = getColumnIndexOrThrow(_stmt, "peStatic")
        val _columnIndexOfMarketCapital: Int = getColumnIndexOrThrow(_stmt, "marketCapital")
        val _columnIndexOfAmplitude: Int = getColumnIndexOrThrow(_stmt, "amplitude")
        val _columnIndexOfAssetType: Int = getColumnIndexOrThrow(_stmt, "assetType")
        val _columnIndexOfTradingStatus: Int = getColumnIndexOrThrow(_stmt, "tradingStatus")
        val _columnIndexOfMarketStatus: Int = getColumnIndexOrThrow(_stmt, "marketStatus")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfCachedAtMs: Int = getColumnIndexOrThrow(_stmt, "cachedAtMs")
        val _result: MutableList<CachedQuoteEntity> = mutableListOf()
        // step() returns true while a row is positioned and false after the last one, so the loop
        // adds one entity per result row.
        while (_stmt.step()) {
          val _item: CachedQuoteEntity
          val _tmpSymbol: String
          _tmpSymbol = _stmt.getText(_columnIndexOfSymbol)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpExchange: String
          _tmpExchange = _stmt.getText(_columnIndexOfExchange)
          val _tmpCurrent: Double
          _tmpCurrent = _stmt.getDouble(_columnIndexOfCurrent)
          val _tmpChange: Double
          _tmpChange = _stmt.getDouble(_columnIndexOfChange)
          val _tmpPercent: Double
          _tmpPercent = _stmt.getDouble(_columnIndexOfPercent)
          val _tmpOpen: Double
          _tmpOpen = _stmt.getDouble(_columnIndexOfOpen)
          val _tmpHigh: Double
          _tmpHigh = _stmt.getDouble(_columnIndexOfHigh)
          val _tmpLow: Double
          _tmpLow = _stmt.getDouble(_columnIndexOfLow)
          val _tmpLastClose: Double
          _tmpLastClose = _stmt.getDouble(_columnIndexOfLastClose)
          val _tmpVolume: Double
          _tmpVolume = _stmt.getDouble(_columnIndexOfVolume)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpTurnoverRate: Double
          _tmpTurnoverRate = _stmt.getDouble(_columnIndexOfTurnoverRate)
          val _tmpPeTtm: Double
          _tmpPeTtm = _stmt.getDouble(_columnIndexOfPeTtm)
          val _tmpPeDynamic: Double
          _tmpPeDynamic = _stmt.getDouble(_columnIndexOfPeDynamic)
          val _tmpPeStatic: Double
          _tmpPeStatic = _stmt.getDouble(_columnIndexOfPeStatic)
          val _tmpMarketCapital: Double
          _tmpMarketCapital = _stmt.getDouble(_columnIndexOfMarketCapital)
          val _tmpAmplitude: Double
          _tmpAmplitude = _stmt.getDouble(_columnIndexOfAmplitude)
          val _tmpAssetType: String
          _tmpAssetType = _stmt.getText(_columnIndexOfAssetType)
          val _tmpTradingStatus: String
          _tmpTradingStatus = _stmt.getText(_columnIndexOfTradingStatus)
          val _tmpMarketStatus: String
          _tmpMarketStatus = _stmt.getText(_columnIndexOfMarketStatus)
          val _tmpUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          }
          val _tmpCachedAtMs: Long
          _tmpCachedAtMs = _stmt.getLong(_columnIndexOfCachedAtMs)
          _item = CachedQuoteEntity(_tmpSymbol,_tmpName,_tmpExchange,_tmpCurrent,_tmpChange,_tmpPercent,_tmpOpen,_tmpHigh,_tmpLow,_tmpLastClose,_tmpVolume,_tmpAmount,_tmpTurnoverRate,_tmpPeTtm,_tmpPeDynamic,_tmpPeStatic,_tmpMarketCapital,_tmpAmplitude,_tmpAssetType,_tmpTradingStatus,_tmpMarketStatus,_tmpUpdatedAt,_tmpCachedAtMs)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or row
        // mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the chart cached for this symbol and period pair, or null when none is stored.
   */
  public override suspend fun chart(symbol: String, period: String): CachedChartEntity? {
    val _sql: String = "SELECT * FROM cached_charts WHERE symbol = ? AND period = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments bind in the order of the ? marks: symbol at 1, period at 2.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, symbol)
        _argIndex = 2
        _stmt.bindText(_argIndex, period)
        val _columnIndexOfSymbol: Int = getColumnIndexOrThrow(_stmt, "symbol")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfPointsJson: Int = getColumnIndexOrThrow(_stmt, "pointsJson")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfCachedAtMs: Int = getColumnIndexOrThrow(_stmt, "cachedAtMs")
        val _result: CachedChartEntity?
        if (_stmt.step()) {
          val _tmpSymbol: String
          _tmpSymbol = _stmt.getText(_columnIndexOfSymbol)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpPointsJson: String
          _tmpPointsJson = _stmt.getText(_columnIndexOfPointsJson)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpCachedAtMs: Long
          _tmpCachedAtMs = _stmt.getLong(_columnIndexOfCachedAtMs)
          _result = CachedChartEntity(_tmpSymbol,_tmpPeriod,_tmpPointsJson,_tmpMessage,_tmpCachedAtMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the cached order book for one symbol, or null if there is none. It uses the same
   * single-step pattern as chart.
   */
  public override suspend fun orderBook(symbol: String): CachedOrderBookEntity? {
    val _sql: String = "SELECT * FROM cached_order_books WHERE symbol = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, symbol)
        val _columnIndexOfSymbol: Int = getColumnIndexOrThrow(_stmt, "symbol")
        val _columnIndexOfLevelsJson: Int = getColumnIndexOrThrow(_stmt, "levelsJson")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfCachedAtMs: Int = getColumnIndexOrThrow(_stmt, "cachedAtMs")
        val _result: CachedOrderBookEntity?
        if (_stmt.step()) {
          val _tmpSymbol: String
          _tmpSymbol = _stmt.getText(_columnIndexOfSymbol)
          val _tmpLevelsJson: String
          _tmpLevelsJson = _stmt.getText(_columnIndexOfLevelsJson)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpCachedAtMs: Long
          _tmpCachedAtMs = _stmt.getLong(_columnIndexOfCachedAtMs)
          _result = CachedOrderBookEntity(_tmpSymbol,_tmpLevelsJson,_tmpMessage,_tmpCachedAtMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one snapshot by the symbol, dataset and period triple, bound at positions 1, 2 and 3.
   * It returns null when nothing matches.
   */
  public override suspend fun snapshot(
    symbol: String,
    dataset: String,
    period: String,
  ): CachedMarketSnapshotEntity? {
    val _sql: String = "SELECT * FROM market_snapshots WHERE symbol = ? AND dataset = ? AND period = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, symbol)
        _argIndex = 2
        _stmt.bindText(_argIndex, dataset)
        _argIndex = 3
        _stmt.bindText(_argIndex, period)
        val _columnIndexOfSymbol: Int = getColumnIndexOrThrow(_stmt, "symbol")
        val _columnIndexOfDataset: Int = getColumnIndexOrThrow(_stmt, "dataset")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfGeneration: Int = getColumnIndexOrThrow(_stmt, "generation")
        val _columnIndexOfSourceAt: Int = getColumnIndexOrThrow(_stmt, "sourceAt")
        val _columnIndexOfServerAt: Int = getColumnIndexOrThrow(_stmt, "serverAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCapability: Int = getColumnIndexOrThrow(_stmt, "capability")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfCachedAtMs: Int = getColumnIndexOrThrow(_stmt, "cachedAtMs")
        val _result: CachedMarketSnapshotEntity?
        if (_stmt.step()) {
          val _tmpSymbol: String
          _tmpSymbol = _stmt.getText(_columnIndexOfSymbol)
          val _tmpDataset: String
          _tmpDataset = _stmt.getText(_columnIndexOfDataset)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpGeneration: Long
          _tmpGeneration = _stmt.getLong(_columnIndexOfGeneration)
          val _tmpSourceAt: String
          _tmpSourceAt = _stmt.getText(_columnIndexOfSourceAt)
          val _tmpServerAt: String
          _tmpServerAt = _stmt.getText(_columnIndexOfServerAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCapability: String
          _tmpCapability = _stmt.getText(_columnIndexOfCapability)
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpCachedAtMs: Long
          _tmpCachedAtMs = _stmt.getLong(_columnIndexOfCachedAtMs)
          _result = CachedMarketSnapshotEntity(_tmpSymbol,_tmpDataset,_tmpPeriod,_tmpGeneration,_tmpSourceAt,_tmpServerAt,_tmpStatus,_tmpCapability,_tmpPayload,_tmpCachedAtMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads every snapshot for the given symbols, sorted by symbol, then dataset, then period.
   * Because the IN list has one placeholder per symbol, the SQL text is built on each call instead
   * of being a constant.
   */
  public override suspend fun snapshots(symbols: List<String>): List<CachedMarketSnapshotEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM market_snapshots WHERE symbol IN (")
    val _inputSize: Int = symbols.size
    // Appends one ? per symbol, separated by commas. Three symbols give "IN (?,?,?)".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY symbol, dataset, period")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the symbols in list order to positions 1 through n, matching the placeholders
        // appended above. A symbol that appears twice takes two positions but matches the same
        // rows.
        for (_item: String in symbols) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfSymbol: Int = getColumnIndexOrThrow(_stmt, "symbol")
        val _columnIndexOfDataset: Int = getColumnIndexOrThrow(_stmt, "dataset")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfGeneration: Int = getColumnIndexOrThrow(_stmt, "generation")
        val _columnIndexOfSourceAt: Int = getColumnIndexOrThrow(_stmt, "sourceAt")
        val _columnIndexOfServerAt: Int = getColumnIndexOrThrow(_stmt, "serverAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCapability: Int = getColumnIndexOrThrow(_stmt, "capability")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfCachedAtMs: Int = getColumnIndexOrThrow(_stmt, "cachedAtMs")
        val _result: MutableList<CachedMarketSnapshotEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: CachedMarketSnapshotEntity
          val _tmpSymbol: String
          _tmpSymbol = _stmt.getText(_columnIndexOfSymbol)
          val _tmpDataset: String
          _tmpDataset = _stmt.getText(_columnIndexOfDataset)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpGeneration: Long
          _tmpGeneration = _stmt.getLong(_columnIndexOfGeneration)
          val _tmpSourceAt: String
          _tmpSourceAt = _stmt.getText(_columnIndexOfSourceAt)
          val _tmpServerAt: String
          _tmpServerAt = _stmt.getText(_columnIndexOfServerAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCapability: String
          _tmpCapability = _stmt.getText(_columnIndexOfCapability)
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpCachedAtMs: Long
          _tmpCachedAtMs = _stmt.getLong(_columnIndexOfCachedAtMs)
          _item_1 = CachedMarketSnapshotEntity(_tmpSymbol,_tmpDataset,_tmpPeriod,_tmpGeneration,_tmpSourceAt,_tmpServerAt,_tmpStatus,_tmpCapability,_tmpPayload,_tmpCachedAtMs)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads only the key columns and generation of the snapshots for the given symbols. This lets a
   * caller compare generations without loading the text columns.
   */
  public override suspend fun snapshotGenerations(symbols: List<String>): List<CachedMarketSnapshotGeneration> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT symbol, dataset, period, generation FROM market_snapshots WHERE symbol IN (")
    val _inputSize: Int = symbols.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY symbol, dataset, period")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in symbols) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The SELECT list names exactly four columns, so their positions are fixed at 0 to 3 and
        // no lookup by name is done. Changing the selected columns means changing these indexes
        // too.
        val _columnIndexOfSymbol: Int = 0
        val _columnIndexOfDataset: Int = 1
        val _columnIndexOfPeriod: Int = 2
        val _columnIndexOfGeneration: Int = 3
        val _result: MutableList<CachedMarketSnapshotGeneration> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: CachedMarketSnapshotGeneration
          val _tmpSymbol: String
          _tmpSymbol = _stmt.getText(_columnIndexOfSymbol)
          val _tmpDataset: String
          _tmpDataset = _stmt.getText(_columnIndexOfDataset)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpGeneration: Long
          _tmpGeneration = _stmt.getLong(_columnIndexOfGeneration)
          _item_1 = CachedMarketSnapshotGeneration(_tmpSymbol,_tmpDataset,_tmpPeriod,_tmpGeneration)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns snapshots for the given symbols that also match one dataset and one period, ordered by
   * symbol.
   */
  public override suspend fun snapshotsForPeriod(
    symbols: List<String>,
    dataset: String,
    period: String,
  ): List<CachedMarketSnapshotEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM market_snapshots WHERE symbol IN (")
    val _inputSize: Int = symbols.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // The dataset and period placeholders follow the IN list, so their positions depend on how
    // many symbols there are.
    _stringBuilder.append(") AND dataset = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND period = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" ORDER BY symbol")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in symbols) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // With n symbols in positions 1 through n, dataset goes to n + 1 and period to n + 2. Two
        // symbols put dataset at 3 and period at 4.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, dataset)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, period)
        val _columnIndexOfSymbol: Int = getColumnIndexOrThrow(_stmt, "symbol")
        val _columnIndexOfDataset: Int = getColumnIndexOrThrow(_stmt, "dataset")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfGeneration: Int = getColumnIndexOrThrow(_stmt, "generation")
        val _columnIndexOfSourceAt: Int = getColumnIndexOrThrow(_stmt, "sourceAt")
        val _columnIndexOfServerAt: Int = getColumnIndexOrThrow(_stmt, "serverAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCapability: Int = getColumnIndexOrThrow(_stmt, "capability")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfCachedAtMs: Int = getColumnIndexOrThrow(_stmt, "cachedAtMs")
        val _result: MutableList<CachedMarketSnapshotEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: CachedMarketSnapshotEntity
          val _tmpSymbol: String
          _tmpSymbol = _stmt.getText(_columnIndexOfSymbol)
          val _tmpDataset: String
          _tmpDataset = _stmt.getText(_columnIndexOfDataset)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpGeneration: Long
          _tmpGeneration = _stmt.getLong(_columnIndexOfGeneration)
          val _tmpSourceAt: String
          _tmpSourceAt = _stmt.getText(_columnIndexOfSourceAt)
          val _tmpServerAt: String
          _tmpServerAt = _stmt.getText(_columnIndexOfServerAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCapability: String
          _tmpCapability = _stmt.getText(_columnIndexOfCapability)
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpCachedAtMs: Long
          _tmpCachedAtMs = _stmt.getLong(_columnIndexOfCachedAtMs)
          _item_1 = CachedMarketSnapshotEntity(_tmpSymbol,_tmpDataset,_tmpPeriod,_tmpGeneration,_tmpSourceAt,_tmpServerAt,_tmpStatus,_tmpCapability,_tmpPayload,_tmpCachedAtMs)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes charts whose cachedAtMs is strictly below cutoff. With cutoff 1000, a row at 999 is
   * removed and a row at 1000 is kept.
   */
  public override suspend fun deleteOldCharts(cutoff: Long): Unit {
    val _sql: String = "DELETE FROM cached_charts WHERE cachedAtMs < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        // One step runs the DELETE. It returns no rows, so the result of step is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes order books whose cachedAtMs is below cutoff, with the same strict comparison as
   * deleteOldCharts.
   */
  public override suspend fun deleteOldOrderBooks(cutoff: Long): Unit {
    val _sql: String = "DELETE FROM cached_order_books WHERE cachedAtMs < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every quote whose symbol is not in the list, keeping only those listed. SQLite accepts
   * an empty IN list, so an empty list yields "NOT IN ()", which is true for every row and clears
   * the table.
   */
  public override suspend fun deleteQuotesNotIn(symbols: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM cached_quotes WHERE symbol NOT IN (")
    val _inputSize: Int = symbols.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the kept symbols to positions 1 through n, in the same order as the placeholders.
        for (_item: String in symbols) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * getRequiredConverters returns an empty list, telling Room that no type converter instances
   * need to be supplied to this DAO.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
