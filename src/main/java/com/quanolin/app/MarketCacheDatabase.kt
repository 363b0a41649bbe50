/*
 * Opens the Room database caching market snapshots, quotes, charts and order books, one instance
 * per process. get builds it lazily and adds the 4-to-5 migration. Where Room finds no migration
 * path, it drops and recreates the tables, losing cached rows instead of failing.
 */
package com.quanolin.app

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [
        CachedMarketSnapshotEntity::class,
        CachedQuoteEntity::class,
        CachedChartEntity::class,
        CachedOrderBookEntity::class
    ],
    version = 5,
    exportSchema = true
)
abstract class MarketCacheDatabase : RoomDatabase() {
    abstract fun marketCacheDao(): MarketCacheDao

    companion object {
        @Volatile
        private var instance: MarketCacheDatabase? = null

        /**
         * The DDL must match the market_snapshots entity exactly, since Room checks the schema
         * after migrating.
         */
        private val migration4To5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `market_snapshots` (`symbol` TEXT NOT NULL, `dataset` TEXT NOT NULL, `period` TEXT NOT NULL, `generation` INTEGER NOT NULL, `sourceAt` TEXT NOT NULL, `serverAt` TEXT NOT NULL, `status` TEXT NOT NULL, `capability` TEXT NOT NULL, `payload` TEXT NOT NULL, `cachedAtMs` INTEGER NOT NULL, PRIMARY KEY(`symbol`, `dataset`, `period`))")
            }
        }

        /**
         * Checking instance again inside the lock stops two racing threads from building separate
         * databases.
         */
        fun get(context: Context): MarketCacheDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(
                context.applicationContext,
                MarketCacheDatabase::class.java,
                "quanolin-market-cache.db"
            )
                .addMigrations(migration4To5)
                .fallbackToDestructiveMigration(true)
                .build()
                .also { db ->
                    instance = db
                }
        }
    }
}
