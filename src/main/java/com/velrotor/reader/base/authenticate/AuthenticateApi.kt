package com.velrotor.reader.base.authenticate

import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The reader's authentication service: may the user open an issue, and is the user known.
 * The URLs come from `R.string.url_authenticate` and `R.string.url_validate_user`, filled by the provider.
 */
interface AuthenticateApi {

    @GET
    suspend fun authenticate(@Url url: String): AuthenticateResponseKt

    @GET
    suspend fun validateUser(@Url url: String): ValidateUserResponse
}
