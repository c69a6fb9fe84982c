package com.anythink.core.common.task.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's tasks on a shared pool of background threads.
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskManager getInstance() {
        return instance;
    }

    /** Runs the task on a pool thread; the type names the kind of work and picks no other pool. */
    public void execute(Task task, int type) {
        executor.execute(task);
    }
}
