/*
 * Records which articles were opened, per catalog: each catalog id, as a string, keys a set of
 * article reference ids in the private article_preferences store. setRead writes only when isRead
 * reports the id missing, and clearRead removes a catalog's whole set at once.
 */
@file:JvmName("ArticleStatusHelper")

package com.velrotor.reader.fragments.helper.article

import android.content.Context
import android.content.SharedPreferences

import com.velrotor.reader.Application

fun clearRead(catalogId: Int) {
    Application.getAppContext().getSharedPreferences(
        "article_preferences",
        Context.MODE_PRIVATE
    ).edit()
        .remove(catalogId.toString())
        .apply()
}

fun isRead(catalogId: Int, articleRefId: String): Boolean {
    val openedArticles: Set<String?>? = Application.getAppContext().getSharedPreferences(
        "article_preferences",
        Context.MODE_PRIVATE
    ).getStringSet(catalogId.toString(), HashSet())
    return openedArticles != null && openedArticles.contains(articleRefId)
}

fun setRead(catalogId: Int, articleRefId: String) {
    if (!isRead(catalogId, articleRefId)) {
        val pref: SharedPreferences = Application.getAppContext().getSharedPreferences(
            "article_preferences",
            Context.MODE_PRIVATE
        )
        // A new copy is built because the set returned by getStringSet must not be edited in
        // place; a null result gives an empty copy.
        val openedArticles: MutableSet<String?> =
            HashSet(pref.getStringSet(catalogId.toString(), HashSet()) ?: emptyList())
        openedArticles.add(articleRefId)
        pref.edit().putStringSet(catalogId.toString(), openedArticles).apply()
    }
}
