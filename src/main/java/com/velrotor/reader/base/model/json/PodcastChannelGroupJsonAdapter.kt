/*
 * Reads and writes PodcastChannelGroup objects as JSON through Moshi. fromJson walks the object's
 * keys and matches each one against the options table by index. It hands each matched value to the
 * nullable Int or String adapter. toJson writes both fields in a fixed order, and those adapters
 * handle any null fields.
 */
package com.velrotor.reader.base.model.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PodcastChannelGroupJsonAdapter(moshi: Moshi) : JsonAdapter<PodcastChannelGroup>() {
    /**
     * The index order here sets the branches in fromJson: 0 is priority and 1 is name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("priority", "name")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "priority"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "name"
    )

    override fun fromJson(reader: JsonReader): PodcastChannelGroup {
        var priority: Int? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    priority = nullableIntAdapter.fromJson(reader)
                }

                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // A result of -1 means an unknown key, so its name and value are skipped and
                    // parsing goes on.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key leaves its field null, and a repeated key keeps its last value.
        return PodcastChannelGroup(priority, name)
    }

    override fun toJson(writer: JsonWriter, value: PodcastChannelGroup?) {
        // A null top-level value is rejected here; wrapping the adapter with nullSafe() lets null
        // values be written.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("priority")
        nullableIntAdapter.toJson(writer, value.priority)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"PodcastChannelGroup"})"
    }
}
