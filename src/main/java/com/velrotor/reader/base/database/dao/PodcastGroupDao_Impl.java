/*
 * Implements PodcastGroupDao on Room for the podcast_group table, whose columns are title and
 * priority. The constructor prepares four statement adapters: plain insert, insert-or-replace,
 * delete and update. Each public method runs one adapter inside its own transaction. Delete and
 * update match rows by title; the single insert replaces on conflict while the list insert aborts.
 */
package com.velrotor.reader.base.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velrotor.reader.base.model.room.PodcastGroup;

import java.util.List;

public final class PodcastGroupDao_Impl implements PodcastGroupDao {
  private final RoomDatabase __database;

  private final EntityInsertionAdapter<PodcastGroup> __insertionAdapterOfPodcastGroup;

  /**
   * Used only by the single-item insert. With REPLACE, a conflicting existing row is removed and
   * the new one inserted, instead of an error being raised.
   */
  private final EntityInsertionAdapter<PodcastGroup> __replacementAdapterOfPodcastGroup;

  private final EntityDeletionOrUpdateAdapter<PodcastGroup> __deletionAdapterOfPodcastGroup;

  private final EntityDeletionOrUpdateAdapter<PodcastGroup> __updateAdapterOfPodcastGroup;

  public PodcastGroupDao_Impl(RoomDatabase __db) {
    this.__database = __db;
    this.__insertionAdapterOfPodcastGroup = new EntityInsertionAdapter<PodcastGroup>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `podcast_group` (`title`,`priority`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastGroup value) {
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        stmt.bindLong(2, value.getPriority());
      }
    };
    this.__replacementAdapterOfPodcastGroup = new EntityInsertionAdapter<PodcastGroup>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `podcast_group` (`title`,`priority`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastGroup value) {
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        stmt.bindLong(2, value.getPriority());
      }
    };
    this.__deletionAdapterOfPodcastGroup = new EntityDeletionOrUpdateAdapter<PodcastGroup>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `podcast_group` WHERE `title` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastGroup value) {
        // A null title makes the WHERE clause compare against NULL, which is never true in SQL, so
        // such a group deletes no row.
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
      }
    };
    this.__updateAdapterOfPodcastGroup = new EntityDeletionOrUpdateAdapter<PodcastGroup>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `podcast_group` SET `title` = ?,`priority` = ? WHERE `title` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastGroup value) {
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        stmt.bindLong(2, value.getPriority());
        // The title is bound twice, as the new value and as the WHERE key, so an update rewrites
        // priority for the matching row and cannot rename a group. For example, title 'News' with
        // priority 5 runs SET title='News', priority=5 WHERE title='News'.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
      }
    };
  }

  @Override
  public List<Long> insert(List<? extends PodcastGroup> podcastGroup) {
    __database.assertNotSuspendingTransaction();
    __database.beginTransaction();
    try {
      // Uses the ABORT adapter, so a conflict on any element throws past setTransactionSuccessful.
      // endTransaction then rolls back every row already inserted from the list. The returned ids
      // follow the list order.
      List<Long> _result = __insertionAdapterOfPodcastGroup.insertAndReturnIdsList(podcastGroup);
      __database.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs even when the adapter throws: without a prior setTransactionSuccessful the work is
      // rolled back, otherwise it is committed.
      __database.endTransaction();
    }
  }

  @Override
  public long insert(PodcastGroup podcastGroup) {
    __database.assertNotSuspendingTransaction();
    __database.beginTransaction();
    try {
      // Unlike the list overload, this uses the REPLACE adapter. Inserting a group whose title
      // already exists therefore succeeds and returns the new row id.
      long _result = __replacementAdapterOfPodcastGroup.insertAndReturnId(podcastGroup);
      __database.setTransactionSuccessful();
      return _result;
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public void delete(List<? extends PodcastGroup> podcastGroup) {
    __database.assertNotSuspendingTransaction();
    __database.beginTransaction();
    try {
      __deletionAdapterOfPodcastGroup.handleMultiple(podcastGroup);
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public void delete(PodcastGroup podcastGroup) {
    __database.assertNotSuspendingTransaction();
    __database.beginTransaction();
    try {
      __deletionAdapterOfPodcastGroup.handle(podcastGroup);
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public int update(List<? extends PodcastGroup> podcastGroup) {
    __database.assertNotSuspendingTransaction();
    int _total = 0;
    __database.beginTransaction();
    try {
      // Adds up the rows changed across the list. Groups whose titles match nothing add zero, so a
      // list of three with one missing title returns 2.
      _total +=__updateAdapterOfPodcastGroup.handleMultiple(podcastGroup);
      __database.setTransactionSuccessful();
      return _total;
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public int update(PodcastGroup podcastGroup) {
    __database.assertNotSuspendingTransaction();
    int _total = 0;
    __database.beginTransaction();
    try {
      // Returns the number of rows matched by the group's title, which is zero when none match,
      // including for a null title.
      _total +=__updateAdapterOfPodcastGroup.handle(podcastGroup);
      __database.setTransactionSuccessful();
      return _total;
    } finally {
      __database.endTransaction();
    }
  }
}
