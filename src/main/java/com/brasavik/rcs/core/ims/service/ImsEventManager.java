package com.brasavik.rcs.core.ims.service;

import com.brasavik.rcs.core.ims.ImsModule;

import java.util.LinkedList;

/**
 * Manager of the events that an IMS service sends and receives outside sessions (SIP MESSAGE).
 * Events to send are queued in the buffer and sent one after the other by the manager's own
 * thread (run); terminate ends that thread once the queue is empty.
 */
public abstract class ImsEventManager extends Thread {

    /**
     * Parent service
     */
    private final ImsService imsService;

    /**
     * Is the manager activated (by the settings of its service)
     */
    protected final boolean activated;

    /**
     * Events waiting to be sent
     */
    protected final FifoBuffer buffer = new FifoBuffer();

    /**
     * Constructor
     *
     * @param parent Parent service
     * @param activated Activation flag
     */
    public ImsEventManager(ImsService parent, boolean activated) {
        super("ImsEventManager");
        this.imsService = parent;
        this.activated = activated;
    }

    /**
     * Returns the parent service
     *
     * @return Service
     */
    public ImsService getImsService() {
        return imsService;
    }

    /**
     * Returns the IMS module
     *
     * @return IMS module
     */
    public ImsModule getImsModule() {
        return imsService.getImsModule();
    }

    /**
     * Is the manager activated
     *
     * @return Boolean
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * Terminates the manager: the queue is closed and the thread ends once it is empty
     */
    public void terminate() {
        buffer.close();
    }

    /**
     * First in, first out queue of objects; getObject waits for one
     */
    public static class FifoBuffer {
        private final LinkedList<Object> objects = new LinkedList<>();
        private boolean closed = false;

        /**
         * Adds an object at the end of the queue
         *
         * @param object Object
         */
        public synchronized void addObject(Object object) {
            if (!closed) {
                objects.addLast(object);
                notifyAll();
            }
        }

        /**
         * Takes the first object, waiting for one
         *
         * @return Object, or null once the queue is closed and empty or the wait is interrupted
         */
        public synchronized Object getObject() {
            try {
                while (objects.isEmpty() && !closed) {
                    wait();
                }
            } catch (InterruptedException e) {
                return null;
            }
            return objects.isEmpty() ? null : objects.removeFirst();
        }

        /**
         * Closes the queue: waiters are woken up
         */
        public synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
