package com.anythink.core.common.task.pool;

/**
 * A unit of SDK work that TaskManager runs off the calling thread.
 */
public abstract class Task implements Runnable {
    public abstract void runTask();

    @Override
    public void run() {
        runTask();
    }
}
