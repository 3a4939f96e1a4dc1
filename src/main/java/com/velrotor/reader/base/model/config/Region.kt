/*
 * A region is identified by id and selected time, and its title and image URL can be set only
 * within this module.
 */
package com.velrotor.reader.base.model.config

data class Region(
    val id: Int,
    val selectedTime: Long
) {
    var title: String = ""
        internal set
    var imageUrl: String = ""
        internal set

    override fun toString() = title.toString()
    override fun hashCode() = ((id * 31 + selectedTime.hashCode()) * 31 + title.hashCode()) * 31 + imageUrl.hashCode()
    /**
     * Two regions are equal whenever their ids match, whatever their time, title or URL.
     */
    override fun equals(other: Any?) = other is Region && id == other.id

    constructor(id: Int, title: String, url: String) : this(id, 0L) {
        this.title = title
        this.imageUrl = url
    }
}
