package com.adventnet.management.mstransport;

import java.util.Vector;

/**
 * First in, first out queue of the data waiting to go out on a session.
 */
public class Queue extends Vector {

    public Queue() {
    }

    public synchronized void enQ(Object o) {
        addElement(o);
    }

    /** Removes and returns the oldest element, or null when the queue is empty. */
    public synchronized Object deQFirstElement() {
        if(isEmpty())
            return null;
        Object o = firstElement();
        removeElementAt(0);
        return o;
    }
}
