package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * Uses of this number are not shown here.
 */
const val CURRENT_INTERNAL_XML_VERSION = 1

/**
 * What identifies a downloaded issue: customer, title folder and catalog number, and how much of it is there.
 */
abstract class AbstractCatalogData : Serializable {

    /** How much of an issue is downloaded. */
    enum class PartialContent { None, Partial, Full }

    /**
     * An issue is identified by customer, folder id and catalog number taken together.
     */
    abstract fun getCustomer(): String

    abstract fun getFolderId(): Long

    abstract fun getCatalog(): Int

    /** Whether every file of the issue is downloaded. */
    abstract fun checkAllFilesExist(): Boolean
}
