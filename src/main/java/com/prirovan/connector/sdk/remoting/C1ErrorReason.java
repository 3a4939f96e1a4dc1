/*
 * One entry from an error response, holding description, location and name with getters and a
 * readable text form.
 */
package com.prirovan.connector.sdk.remoting;

public class C1ErrorReason {
  private String description;
  private String location;
  private String name;

  public String getDescription() {
    return description;
  }

  public String getLocation() {
    return location;
  }

  public String getName() {
    return name;
  }

  /**
   * The web service exception joins these strings, one per line, to build its error text.
   */
  @Override
  public String toString() {
    return "C1ErrorReason{" +
        "description='" + description + '\'' +
        ", location='" + location + '\'' +
        ", name='" + name + '\'' +
        '}';
  }
}
