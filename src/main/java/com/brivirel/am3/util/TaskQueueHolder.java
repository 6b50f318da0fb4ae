/*
 * Holds the single process-wide TaskQueue that every QueuedTask joins at construction.
 */
package com.brivirel.am3.util;

import com.brivirel.am3.queue.TaskQueue;

public class TaskQueueHolder {

  public static final TaskQueue queue = new TaskQueue();

}
