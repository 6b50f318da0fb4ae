/*
 * Subclasses take their place in the shared queue when constructed, not when called.
 */
package com.brivirel.am3.queue;

import com.brivirel.am3.util.TaskQueueHolder;

public abstract class QueuedTask<T> extends QueuedCallable<T> {

  public QueuedTask() {
    super(TaskQueueHolder.queue.enqueue());
  }

}
