/*
 * Holds items in arrival order behind one lock. The volatile size is reset to the item count after
 * every change, so other threads can read it without taking the lock.
 */
package cn.jpush.im.android.common;

import java.util.ArrayDeque;

/** Messages that arrive before the dispatcher runs, oldest first. */
final class PendingQueue {
    volatile int size;
    private final ArrayDeque<Object> items = new ArrayDeque<>();

    synchronized void add(Object item) {
        items.add(item);
        size = items.size();
    }

    synchronized boolean hasPending() {
        return !items.isEmpty();
    }

    synchronized Object poll() {
        Object item = items.poll();
        size = items.size();
        return item;
    }

    synchronized void clear() {
        items.clear();
        size = 0;
    }
}
