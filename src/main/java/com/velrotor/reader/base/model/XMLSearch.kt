/*
 * Holds the name and FTS4 creation statement of a full-text search table over article fields.
 */
package com.velrotor.reader.base.model

object XMLSearch {
    const val FTS_TABLE_NAME = "fts_table"
    const val CREATE_VIRTUAL_FTS_TABLE =
        "CREATE VIRTUAL TABLE $FTS_TABLE_NAME USING FTS4 (article_id, catalogID, title, blurb, content, byline, extra, subtitle, image_captions, supertitle);"
}
