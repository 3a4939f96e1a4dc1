/*
 * Runs a Retrofit call in the background and turns its outcome into one callback on the main
 * thread. doInBackground syncs the clock, executes the call and either returns a status and value
 * pair or stores an exception in failure. onPostExecute, which runs after it, reads failure and
 * the call's cancel flag to choose onCancel, onFailure or onSuccess. Wrapped bodies are unwrapped,
 * so an ERROR status inside an accepted reply also counts as failure.
 */
package com.prirovan.connector.sdk.remoting;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.prirovan.connector.sdk.datamodel.wrappedresponses.Wrapped;
import com.prirovan.connector.sdk.logging.C1Logger;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.ntp.C1ConnectorTimeProvider;
import com.prirovan.connector.sdk.util.DialogUtils;
import com.prirovan.connector.sdk.util.ModelPrinter;
import com.squareup.moshi.JsonDataException;

import java.lang.ref.WeakReference;
import java.net.SocketException;

import retrofit2.Call;
import retrofit2.Response;

public class ErrorHandlingAsyncTask<E extends Wrapped<F>, F> extends CommonAsyncTask<F> {

  private C1ConnectorTimeProvider timeProvider;
  private C1ConnectorSettings settings;
  private WeakReference<Context> contextRef;

  private Exception failure;
  private WebServiceCallback<F> callback;
  private Call<E> call;

  /**
   * Code accepted besides 200–399; the default of 200 already falls in that range, so only another
   * value widens what is accepted.
   */
  private int expectedCode = 200;

  public ErrorHandlingAsyncTask(Call<E> call,
                                C1ConnectorTimeProvider timeProvider,
                                C1ConnectorSettings settings,
                                Context context,
                                WebServiceCallback<F> callback) {
    this.callback = callback;
    this.call = call;
    this.timeProvider = timeProvider;
    this.settings = settings;
    this.contextRef = new WeakReference<>(context);
  }

  public ErrorHandlingAsyncTask(Call<E> call,
                                int expectedCode,
                                C1ConnectorTimeProvider timeProvider,
                                C1ConnectorSettings settings,
                                Context context,
                                WebServiceCallback<F> callback) {
    this.callback = callback;
    this.call = call;
    this.expectedCode = expectedCode;
    this.timeProvider = timeProvider;
    this.settings = settings;
    this.contextRef = new WeakReference<>(context);
  }

  @Override
  public void executeTask() {
    // The serial executor runs tasks that use it one at a time, so these calls never overlap each
    // other.
    this.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
  }

  @Override
  protected Pair<ApiResponseStatus, F> doInBackground(Void... params) {
    try {
      // A call canceled before it starts returns null; onPostExecute then sees the cancel flag and
      // reports onCancel.
      if (call.isCanceled()) return null;

      timeProvider.synchronizeTimeIfNeeded();

      C1Logger.verbose(call.request().url().toString());
      Response<E> response = call.execute();

      int code = response.code();

      // 204 has no body to unwrap, so it succeeds with a null value whatever expectedCode is.
      if (code == 204) {
        return Pair.create(ApiResponseStatus.OK, null);
      }

      // Fails only when the code is outside 200–399 and differs from expectedCode; e.g. with
      // expectedCode 404, a 404 passes on while a 500 becomes an exception built from the error
      // body.
      if (!(code >= 200 && code < 400) && (code != expectedCode)) {
        failure = new C1ConnectorWebServiceException(response.errorBody().string(),
            response.message(), response.code());
        return null;
      }

      // An accepted error code without a body counts as success with a null value.
      if (expectedCode >= 400 && response.body() == null) {
        return Pair.create(ApiResponseStatus.OK, null);
      }

      Object body = response.body();
      // Wrapped bodies supply their own status and value; any other body is taken as OK unchanged.
      Pair<ApiResponseStatus, F> pair = body instanceof Wrapped ? ((E) body).unwrap() : Pair.create(ApiResponseStatus.OK, (F) body);

      if (pair.first == ApiResponseStatus.ERROR) {
        failure = new C1ConnectorWebServiceException(response.errorBody().string(),
            response.message(), response.code());
        return null;
      }

      return Pair.create(ApiResponseStatus.OK, pair.second);
    } catch (Exception e) {
      failure = e;
    }
    return null;
  }

  @Override
  protected void onPostExecute(Pair<ApiResponseStatus, F> pair) {
    // Without a callback nothing is reported, and the API output broadcast below is skipped as
    // well.
    if (callback == null) return;

    // Cancellation takes priority over any stored failure or result.
    if (call.isCanceled()) {
      C1Logger.verbose("call is canceled");
      callback.onCancel();
      return;
    }

    if (failure != null) {
      // Order matters: WebServiceException passes through, socket and JSON data errors count as
      // cancellation, the connector exception is converted with its HTTP code and joined reasons,
      // and anything else becomes code 400.
      if (failure instanceof WebServiceException) {
        C1Logger.verbose("failure - webserviceException");
        callback.onFailure(failure);
      } else if (failure instanceof SocketException || failure instanceof JsonDataException) {
        C1Logger.verbose("call canceled  -  " + failure.getMessage());
        callback.onCancel();
      } else if (failure instanceof C1ConnectorWebServiceException) {
        C1Logger.verbose("failure - bad request  -  " +
            ((C1ConnectorWebServiceException) failure).getErrorString());
        callback.onFailure(new WebServiceException(((C1ConnectorWebServiceException) failure)
            .responseCode,
            ((C1ConnectorWebServiceException) failure).getErrorString()));
      } else {
        C1Logger.verbose("failure - bad request  -  " + failure.getMessage());
        callback.onFailure(new WebServiceException(400, failure.getMessage()));
      }
    } else {
      // Reached only with a non-null pair, since every null return except cancellation also sets
      // failure.
      C1Logger.verbose("success");
      callback.onSuccess(pair.first, pair.second);

      // The context is held weakly, so get() may return null once it has been collected.
      if (settings.isApiOutputEnabled() && this.contextRef != null) {
        DialogUtils.broadcastApiResult(this.contextRef.get(), pair.first.name(), ModelPrinter
            .printCompleteObject(pair.second));
      }
    }
  }
}
