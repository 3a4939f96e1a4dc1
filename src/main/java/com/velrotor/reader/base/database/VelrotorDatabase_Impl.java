/*
 * Room's concrete implementation of VelrotorDatabase. It creates the three podcast tables at
 * schema version 1 and, on every open, checks that the existing tables still match the entities.
 * It wires an invalidation tracker over those tables and builds the podcast group DAO lazily,
 * once. createOpenHelper supplies a RoomOpenHelper delegate whose callbacks run in Room's order:
 * tables are created, then the identity hash is stored, then listeners are notified. On later
 * opens the schema is validated, and the database is then registered with the tracker before
 * listeners run.
 */
package com.velrotor.reader.base.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.velrotor.reader.base.database.dao.PodcastGroupDao;
import com.velrotor.reader.base.database.dao.PodcastGroupDao_Impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VelrotorDatabase_Impl extends VelrotorDatabase {
  // volatile lets podcastGroupDao read a DAO already built by another thread without taking the
  // lock.
  private volatile PodcastGroupDao _podcastGroupDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries the same version as the @Database annotation; Room compares it with the
    // version stored in the file to decide whether to create or migrate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column names, types, NOT NULL flags and primary keys must match onValidateSchema
        // below exactly; otherwise opening the database fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `podcast_group` (`title` TEXT NOT NULL, `priority` INTEGER NOT NULL, PRIMARY KEY(`title`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `podcast` (`id` TEXT NOT NULL, `title` TEXT, `description` TEXT, `image_url` TEXT, `source` TEXT NOT NULL, `group_title` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `podcast_episode` (`media_id` TEXT NOT NULL, `podcast_id` TEXT NOT NULL, `title` TEXT NOT NULL, `author` TEXT, `date` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `image_url` TEXT, `audio_url` TEXT NOT NULL, `song_progress` INTEGER NOT NULL, `last_position` INTEGER NOT NULL, PRIMARY KEY(`media_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema's identity hash, the same string passed to RoomOpenHelper below. On
        // later opens Room compares the stored hash with the expected one to detect a schema that
        // changed without a new version.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c3d9a1e7f0b24c6d8e5a7b9c1d3e5f70')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room rebuilds the database destructively. All three tables are dropped, and
        // each registered callback then hears of it.
        _db.execSQL("DROP TABLE IF EXISTS `podcast_group`");
        _db.execSQL("DROP TABLE IF EXISTS `podcast`");
        _db.execSQL("DROP TABLE IF EXISTS `podcast_episode`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables, so callbacks see the tables already in place.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before callbacks run, so a callback that
        // queries through Room finds the database ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes the triggers Room keeps for FTS entities before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // For each table, the expected TableInfo built here is compared with TableInfo.read from
        // the file, covering column type, NOT NULL and primary key position (1 for the key column,
        // 0 for the others). The first mismatch returns a failure that shows both shapes, and Room
        // then refuses to open the database.
        final HashMap<String, TableInfo.Column> _columnsPodcastGroup = new HashMap<String, TableInfo.Column>(2);
        _columnsPodcastGroup.put("title", new TableInfo.Column("title", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastGroup.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcastGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPodcastGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPodcastGroup = new TableInfo("podcast_group", _columnsPodcastGroup, _foreignKeysPodcastGroup, _indicesPodcastGroup);
        final TableInfo _existingPodcastGroup = TableInfo.read(_db, "podcast_group");
        if (! _infoPodcastGroup.equals(_existingPodcastGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "podcast_group(com.velrotor.reader.base.model.room.PodcastGroup).\n"
                  + " Expected:\n" + _infoPodcastGroup + "\n"
                  + " Found:\n" + _existingPodcastGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsPodcast = new HashMap<String, TableInfo.Column>(6);
        _columnsPodcast.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcast.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcast.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcast.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcast.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcast.put("group_title", new TableInfo.Column("group_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoPodcast = new TableInfo("podcast", _columnsPodcast, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingPodcast = TableInfo.read(_db, "podcast");
        if (! _infoPodcast.equals(_existingPodcast)) {
          return new RoomOpenHelper.ValidationResult(false, "podcast(com.velrotor.reader.base.model.room.Podcast).\n"
                  + " Expected:\n" + _infoPodcast + "\n"
                  + " Found:\n" + _existingPodcast);
        }
        final HashMap<String, TableInfo.Column> _columnsPodcastEpisode = new HashMap<String, TableInfo.Column>(10);
        _columnsPodcastEpisode.put("media_id", new TableInfo.Column("media_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisode.put("podcast_id", new TableInfo.Column("podcast_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisode.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisode.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisode.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisode.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisode.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisode.put("audio_url", new TableInfo.Column("audio_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisode.put("song_progress", new TableInfo.Column("song_progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEpisode.put("last_position", new TableInfo.Column("last_position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoPodcastEpisode = new TableInfo("podcast_episode", _columnsPodcastEpisode, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingPodcastEpisode = TableInfo.read(_db, "podcast_episode");
        if (! _infoPodcastEpisode.equals(_existingPodcastEpisode)) {
          return new RoomOpenHelper.ValidationResult(false, "podcast_episode(com.velrotor.reader.base.model.room.PodcastEpisode).\n"
                  + " Expected:\n" + _infoPodcastEpisode + "\n"
                  + " Found:\n" + _existingPodcastEpisode);
        }
        // Reached only when all three tables match their entities.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c3d9a1e7f0b24c6d8e5a7b9c1d3e5f70", "5e1a3f0c2b7d9e4a6c8b0d2f4a6c8e0b");
    // The file name comes from the configuration given to the Room builder, and the factory in
    // that configuration creates the actual open helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the three real tables are tracked; with no shadow tables and no views, a write to any
    // of them notifies observers of that table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "podcast_group", "podcast", "podcast_episode");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because it rewrites and compacts the whole file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes form one transaction, so either all three tables are emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `podcast_group`");
      _db.execSQL("DELETE FROM `podcast`");
      _db.execSQL("DELETE FROM `podcast_episode`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves write-ahead-log pages into the main file. VACUUM then runs only when
      // no outer transaction is open, because SQLite does not allow VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // The DAO needs no type converters, so its list is empty.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PodcastGroupDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public PodcastGroupDao podcastGroupDao() {
    // Double-checked locking: the common path returns without locking, and the check inside
    // synchronized ensures that only one DAO is ever built.
    if (_podcastGroupDao != null) {
      return _podcastGroupDao;
    } else {
      synchronized(this) {
        if(_podcastGroupDao == null) {
          _podcastGroupDao = new PodcastGroupDao_Impl(this);
        }
        return _podcastGroupDao;
      }
    }
  }
}
