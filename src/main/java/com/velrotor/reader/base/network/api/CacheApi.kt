package com.velrotor.reader.base.network.api

/**
 * The cache server's API (base URL `R.string.url_cache_api`): the JSON feeds of the audio configurations.
 */
interface CacheApi
