/*
 * Collects results from a known number of callbacks and notifies a listener when they are in,
 * passing the successes, failures and cancel count. Every method is synchronized, so reports
 * arriving from several threads update the lists and counter one at a time.
 */
package com.prirovan.connector.sdk.remoting;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class WebServiceCallbacksInvocationHelper<T> {
  private OnInvocationsDoneListener listener;
  private int expectedCount;
  private List<T> successes;
  private List<Exception> failures;
  private int cancelCount;

  public WebServiceCallbacksInvocationHelper(int expectedCount, OnInvocationsDoneListener<T> listener) {
    this.expectedCount = expectedCount;
    this.listener = listener;
    this.successes = new ArrayList<>();
    this.failures = new ArrayList<>();
  }

  public synchronized void addOnSuccess(T t){
    successes.add(t);
    checkInvocationsDone();
  }

  public synchronized void addOnCancel(){
    cancelCount++;
    checkInvocationsDone();
  }

  public synchronized void addOnFailure(Exception e){
    failures.add(e);
    checkInvocationsDone();
  }

  /**
   * Fires when successes alone, cancels alone, or all reports together equal expectedCount; e.g.
   * with expectedCount 3, two successes and one failure fire on the third report.
   */
  private synchronized void checkInvocationsDone() {
    if (successes.size() == expectedCount ||
        cancelCount == expectedCount ||
        (successes.size() + failures.size() + cancelCount == expectedCount )) {
      listener.onInvocationsDone(expectedCount, successes, failures, cancelCount);
    }
  }

  public interface OnInvocationsDoneListener<T> {

    void onInvocationsDone(int expectedSize, List<T> successfulBodies, List<Exception> requestsFailure,
                                     int cancelled);
  }
}
