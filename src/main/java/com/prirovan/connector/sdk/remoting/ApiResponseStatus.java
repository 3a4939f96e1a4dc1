/*
 * Two-valued response outcome, parsed from the status string of a reply.
 */
package com.prirovan.connector.sdk.remoting;

public enum ApiResponseStatus {
  OK("ok"), ERROR("error");

  private String value;

  ApiResponseStatus(String value) {
    this.value = value;
  }

  /**
   * Only the exact text "error" gives ERROR; null, "ok" and any other text, even "Error", give OK.
   */
  public static ApiResponseStatus matchResponseStatus(String status) {
    if (status == null) {
      return OK;
    }

    switch (status) {
      case "error":
        return ERROR;
      case "ok":
      default:
        return OK;
    }

  }
}
