/*
 * Implements the task factory by handing every argument, in the same order, to an
 * ErrorHandlingAsyncTask constructor. The factory has no fields, so one instance can serve any
 * number of calls, and each create call makes a new task.
 */
package com.prirovan.connector.sdk.remoting;

import android.content.Context;

import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.ntp.C1ConnectorTimeProvider;

import retrofit2.Call;

/**
 * Creates {@link ErrorHandlingAsyncTask}s, which turn HTTP errors into {@link WebServiceException}s.
 */
public class ErrorHandlingCommonAsyncTaskFactory implements CommonAsyncTaskFactory {

    /**
     * The task is built as a raw type and then converted unchecked to CommonAsyncTask<T>, so both
     * warnings are silenced here.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <T> CommonAsyncTask<T> create(Call<T> call, C1ConnectorTimeProvider timeProvider,
                                         C1ConnectorSettings settings, Context context, WebServiceCallback<T> callback) {
        // Nothing here starts the task; the caller gets it back unstarted.
        return new ErrorHandlingAsyncTask(call, timeProvider, settings, context, callback);
    }

    /**
     * Same raw construction as the other overload, with expectedCode passed through between the
     * call and the time provider.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <T> CommonAsyncTask<T> create(Call<T> call, int expectedCode, C1ConnectorTimeProvider timeProvider,
                                         C1ConnectorSettings settings, Context context, WebServiceCallback<T> callback) {
        return new ErrorHandlingAsyncTask(call, expectedCode, timeProvider, settings, context, callback);
    }
}
