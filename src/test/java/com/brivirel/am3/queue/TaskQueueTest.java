/*
 * Checks that TaskQueue serves tickets strictly in the order enqueue handed them out, with 3000
 * threads reaching await in any order. Each task waits on its ticket, records its index and
 * releases, so the record equals 0 to 2999 only if await blocks until every earlier ticket is
 * released.
 */
package com.brivirel.am3.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskQueueTest {

    /** Storage work runs one ticket at a time, in the order the tickets were taken. */
    @Test(timeout = 30000)
    public void ticketsRunInTurnWhileOthersWait() throws Exception {
        TaskQueue queue = new TaskQueue();
        // Daemon threads keep a stuck await from holding the JVM open after the timeout.
        ExecutorService pool = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 3000; i++) {
            int n = i;
            // Tickets are taken on the test thread in loop order, which fixes the expected order
            // whatever order the pool runs tasks in.
            TaskQueue.Ticket ticket = queue.enqueue();
            pool.execute(() -> {
                ticket.await();
                order.add(n);
                ticket.release();
            });
            expected.add(i);
        }
        pool.shutdown();
        // Fails if any task is still blocked after 20 seconds.
        assertTrue(pool.awaitTermination(20, TimeUnit.SECONDS));
        assertEquals(expected, order);
    }
}
