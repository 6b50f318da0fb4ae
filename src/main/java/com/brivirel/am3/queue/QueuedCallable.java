/*
 * Runs doWork only once the ticket taken at construction reaches the queue's head, and releases it
 * in finally so a throwing task still passes the turn on.
 */
package com.brivirel.am3.queue;

import java.util.concurrent.Callable;

public abstract class QueuedCallable<T> implements Callable<T> {

  private TaskQueue.Ticket ticket;

  public QueuedCallable(TaskQueue.Ticket ticket) {
    this.ticket = ticket;
  }

  public abstract T doWork();

  @Override
  public T call() {
    ticket.await();
    try {
      return doWork();
    } finally {
      ticket.release();
    }
  }

}
