/*
 * Unchecked exception built from a JSON error body: the constructor parses it with Moshi into a
 * C1ErrorResponse and keeps the parsed status and error reasons next to the HTTP message and code
 * given by the caller.
 */
package com.prirovan.connector.sdk.remoting;

import com.prirovan.connector.sdk.datamodel.responses.C1ErrorResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public class C1ConnectorWebServiceException extends RuntimeException {
  protected String message;
  protected int responseCode;
  protected ApiResponseStatus status;
  protected C1ErrorReason[] errors;

  public C1ConnectorWebServiceException(String json, String message, int statusCode) {
    Moshi moshi = new Moshi.Builder().build();
    try {
      JsonAdapter<C1ErrorResponse> adapter = moshi.adapter(C1ErrorResponse.class);
      // If parsing throws IOException, the trace is printed and every field, message and
      // responseCode included, keeps its default of null or 0.
      C1ErrorResponse response = adapter.fromJson(json);
      this.status = ApiResponseStatus.matchResponseStatus(response.getStatus());
      this.errors = response.getErrors();
      this.message = message;
      this.responseCode = statusCode;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns an empty string when no reasons were parsed, otherwise each reason's toString followed
   * by a newline, so the result ends in a newline.
   */
  public String getErrorString() {
    if (errors == null) return "";

    String message = "";
    for (C1ErrorReason error : errors) {
      message += error.toString();
      message += "\n";
    }

    return message;
  }

  public C1ErrorReason[] getErrors() {
    return errors;
  }

  /**
   * Returns the message passed to the constructor rather than the one held by the superclass.
   */
  @Override
  public String getMessage() {
    return message;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public ApiResponseStatus getStatus() {
    return status;
  }
}
