/*
 * Runs tasks one at a time on a single background thread, each after its own delay. For each task,
 * a helper thread sleeps for task.delay and then releases a latch that the worker waits on.
 * shutdown and dump set ignoreDelay, so pending tasks are gathered into the tasks list instead of
 * being executed. dump sets the flag, waits for a marker runnable queued behind every earlier
 * task, returns the gathered list, then clears the flag.
 */
package com.fendavan.sdk.instabot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class InstabotQueue {
    /**
     * One worker thread, so tasks wait and run in the order they were put.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Replaced for each task; shutdown counts down the current one to release a task that is still
     * waiting.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(1);
    private AtomicBoolean ignoreDelay = new AtomicBoolean(false);
    private List<Task> tasks = new CopyOnWriteArrayList<>();

    public void shutdown() {
        // The flag is set before the countdown, so the released task is stored rather than
        // executed.
        ignoreDelay.set(true);
        countDownLatch.countDown();
        executorService.shutdown();
    }

    public void put(final Task task) {
        if(executorService.isShutdown()) {
            return;
        }
        executorService.submit(new Runnable() {
            public void run() {
                try {
                    // While the flag is set, a task skips its delay and is only stored.
                    if (ignoreDelay.get()) {
                        tasks.add(task);
                        return;
                    }
                    countDownLatch = new CountDownLatch(1);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(task.delay);
                                countDownLatch.countDown();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    countDownLatch.await();
                    // Checked again after the wait, because the flag may have been set during the
                    // delay.
                    if (ignoreDelay.get()) {
                        tasks.add(task);
                    } else {
                        task.doExecute();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void put(List<Task> tasks) {
        if (tasks == null) {
            return;
        }
        for(Task task : tasks) {
            put(task);
        }
    }

    /**
     * The marker runnable finishes only after every earlier task is stored or run. The returned
     * list is the queue's own list, not a copy. On interruption an empty list is returned, and the
     * flag is cleared either way.
     */
    public List<Task> dump() {
        try {
            ignoreDelay.set(true);
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            executorService.submit(new Runnable() {
                public void run() {
                    countDownLatch.countDown();
                }
            });
            countDownLatch.await();
            return tasks;
        } catch (InterruptedException ex) {
            return new ArrayList<>();
        } finally {
            ignoreDelay.set(false);
        }
    }


    /**
     * delay is 0 when the no-argument constructor is used. The queue calls doExecute, which
     * delegates to execute.
     */
    static abstract class Task {

        long delay;

        Task() {
        }

        Task(long delay) {
            this.delay = delay;
        }

        protected void doExecute() {
            execute();
        }

        abstract void execute();

    }
}
