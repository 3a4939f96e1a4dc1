package com.prirovan.connector.sdk.remoting;

import android.os.AsyncTask;
import android.util.Pair;

/**
 * A web service call run in the background; its result is handed to a {@link WebServiceCallback}.
 */
public abstract class CommonAsyncTask<T> extends AsyncTask<Void, Void, Pair<ApiResponseStatus, T>> {

    /**
     * Starts the background call; each subclass decides how the task is executed.
     */
    public abstract void executeTask();
}
