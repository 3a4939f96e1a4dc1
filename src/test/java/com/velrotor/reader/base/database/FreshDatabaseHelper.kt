package com.velrotor.reader.base.database

/** Closes the app's database helper of an earlier test, so that the next one opens this test's database. */
fun freshDatabaseHelper(): DatabaseHelper {
    // Closes the held instance before clearing it, so no connection of an earlier test stays open.
    DatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }
        .also { (it.get(null) as DatabaseHelper?)?.close() }.set(null, null)
    return DatabaseHelper.getDatabaseHelper()
}
