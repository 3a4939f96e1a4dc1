/*
 * Declares how the connector builds its background web service tasks: each method takes a Retrofit
 * call, a time provider, settings, a context and a callback, and returns a task typed like the
 * call.
 */
package com.prirovan.connector.sdk.remoting;

import android.content.Context;

import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.ntp.C1ConnectorTimeProvider;

import retrofit2.Call;

/**
 * The second overload also takes an int expectedCode and returns the same kind of task.
 */
public interface CommonAsyncTaskFactory {

    <T> CommonAsyncTask<T> create(Call<T> call, C1ConnectorTimeProvider timeProvider,
                                  C1ConnectorSettings settings, Context context, WebServiceCallback<T> callback);

    <T> CommonAsyncTask<T> create(Call<T> call, int expectedCode, C1ConnectorTimeProvider timeProvider,
                                  C1ConnectorSettings settings, Context context, WebServiceCallback<T> callback);
}
