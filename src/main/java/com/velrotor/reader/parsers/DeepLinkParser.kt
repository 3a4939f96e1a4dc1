/*
 * Turns a deep-link path into a string map with an "argument" of open, search, show or control,
 * plus optional customer, title, catalog, date, page, article and goto keys. The top-level
 * prefixes are tested in order and the first match wins; a path matching none returns an empty
 * map. Under /titles/, the remainder after the customer/catalog pair chooses publications, dates,
 * latest or search, and any other remainder shows the title. putPageOrArticle reads a trailing
 * pages or articles reference.
 */
package com.velrotor.reader.parsers

import java.net.URLDecoder
import java.util.HashMap

fun parseDeepLink(path: String): Map<String, String> {
    val result = HashMap<String, String>();

    if (path.startsWith("/latest")) {
        result["argument"] = "open"
    }
    else if (path.startsWith("/titles/")) {
        val title = path.removePrefix("/titles/")
        val customer  = title.substringBefore('/')
        // Example: /titles/c1/7/publications/p9/pages/3 gives customer c1, title c1/7 and rest
        // /publications/p9/pages/3.
        val catalogId = title.removePrefix(customer + "/").substringBefore('/')
        result["customer"] = customer
        result["title"] = customer + "/" + catalogId;
        val rest = title.removePrefix(customer + "/" + catalogId)
        if (rest.startsWith("/publications/")) {
            val pub = rest.removePrefix("/publications/")
            // An empty segment after /publications/ leaves argument unset, so only customer and
            // title are returned.
            if (pub.isNotEmpty()) {
                result["argument"] = "open"
                // Limit 2 keeps everything after the first slash together: p9/pages/3 becomes [p9,
                // pages/3].
                val splitPub = pub.split(Regex("/"), 2);
                if (splitPub.isNotEmpty()) {
                    result["catalog"] = splitPub[0];
                }
                if (splitPub.size > 1) {
                    putPageOrArticle(splitPub[1], result)
                }
            }
        }
        else if (rest.startsWith("/dates/")) {
            val date = rest.removePrefix("/dates/")
            if (date.isNotEmpty()) {
                result["argument"] = "open"
                val splitDate = date.split(Regex("/"), 2);
                if (splitDate.isNotEmpty()) {
                    result["date"] = splitDate[0];
                }
                if (splitDate.size > 1) {
                    putPageOrArticle(splitDate[1], result)
                }
            }
        }
        else if (rest.startsWith("/latest")) {
            result["argument"] = "open"
            // Both /latest and /latest/ leave ref empty, so only argument=open is added.
            val ref = rest.removePrefix("/latest").removePrefix("/")
            if (ref.isNotEmpty()) {
                putPageOrArticle(ref, result)
            }
        }
        else if (rest.startsWith("/search")) {
            result["argument"] = "search"
        }
        else {
            result["argument"] = "show"
        }
    }
    else if (path.startsWith("/control")) {
        result["argument"] = "control"
        val controlPath = path.removePrefix("/control")
        if (controlPath.startsWith("/goto/")) {
            // Only the goto target is URL-decoded; all other segments are stored exactly as they
            // appear.
            val gotoPath = URLDecoder.decode(controlPath.removePrefix("/goto/"), "UTF-8")
            result.put("goto", gotoPath)
        }
    }
    else if (path.startsWith("/search")) {
        result["argument"] = "search"
    }

    return result;
}

/**
 * Needs a kind and a value: pages/3 puts page=3 and articles/a1 puts article=a1, a bare articles
 * puts an empty article, and any other kind adds nothing.
 */
private fun putPageOrArticle(path: String, result: HashMap<String, String>) {
    val splitRef = path.split(Regex("/"), 2);
    if (splitRef.size > 1) {
        if (splitRef[0] == "pages") {
            result.put("page", splitRef[1])
        }
        else if (splitRef[0] == "articles") {
            result.put("article", splitRef[1])
        }
    }
    else if (splitRef.isNotEmpty() && splitRef[0] == "articles") {
        result.put("article", "");
    }
}
