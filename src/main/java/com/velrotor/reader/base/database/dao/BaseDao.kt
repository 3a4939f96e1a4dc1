package com.velrotor.reader.base.database.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Update

/**
 * What every Room DAO of the app does with its entities.
 */
interface BaseDao<T> {

    /**
     * Room returns the new row ids in the same order as items.
     */
    @Insert
    fun insert(items: List<T>): List<Long>

    @Delete
    fun delete(items: List<T>)

    @Delete
    fun delete(item: T)

    /**
     * Returns how many rows were found by primary key and changed, so 0 means none matched.
     */
    @Update
    fun update(items: List<T>): Int

    @Update
    fun update(item: T): Int
}
