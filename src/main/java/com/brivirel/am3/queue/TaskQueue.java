/*
 * Orders callers first come, first served through a FIFO of tickets guarded by the queue's lock.
 * enqueue hands out a ticket at the tail, await blocks until that ticket is the head, and release
 * removes it and wakes the new head. acquire combines the first two steps. Every acquire or await
 * must be followed by release, or all later tickets stay blocked.
 */
package com.brivirel.am3.queue;

import java.util.LinkedList;
import java.util.Queue;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class TaskQueue {

  private final Queue<Ticket> tickets = new LinkedList<>();

  public Ticket enqueue() {
    synchronized (tickets) {
      Ticket ticket = new Ticket();
      tickets.add(ticket);
      return ticket;
    }
  }

  public Ticket acquire() {
    Ticket ticket = enqueue();
    ticket.await();
    return ticket;
  }

  public class Ticket {

    public void await() {
      // The head check and the wait both run under this ticket's lock, and release notifies under
      // that same lock, so a wake-up cannot arrive between the check and the wait and be lost.
      synchronized (this) {
        Ticket t;
        boolean interrupted = false;
        synchronized (tickets) {
          t = tickets.peek();
        }
        while (t != this) {
          try {
            this.wait();
          } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
            interrupted = true;
          }
          synchronized (tickets) {
            t = tickets.peek();
          }
        }
        // Waiting continues through interrupts; the flag is restored only once this ticket is at
        // the head.
        if (interrupted) {
          Thread.currentThread().interrupt();
        }
      }
    }

    public void release() {
      Ticket next = null;
      synchronized (tickets) {
        // A ticket that is not at the head is neither removed nor wakes anyone, so release only
        // takes effect after a completed await.
        if (tickets.peek() == this) {
          tickets.poll();
          next = tickets.peek();
        }
      }
      // Notified outside the queue's lock: await holds the ticket's lock while it takes the
      // queue's, so taking them in the other order here could deadlock.
      if (next != null) {
        synchronized (next) {
          next.notify();
        }
      }
    }

  }

}
