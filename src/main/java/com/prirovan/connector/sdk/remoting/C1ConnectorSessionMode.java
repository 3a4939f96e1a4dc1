/*
 * Session modes, each carrying a string value that can be read and replaced at runtime.
 */
package com.prirovan.connector.sdk.remoting;

public enum C1ConnectorSessionMode {
  UNDEFINED("undefined"),
  INTERNAL("internal"),
  EXTERNAL("external"),
  JWT("jwt"),
  GOOGLE_SIGN_IN("google_sign_in");

  private String value;

  C1ConnectorSessionMode(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Replaces the value on the shared enum constant itself, so every later getValue on that
   * constant returns the new text.
   */
  public C1ConnectorSessionMode initValue(String value) {
    this.value = value;
    return this;
  }
}
