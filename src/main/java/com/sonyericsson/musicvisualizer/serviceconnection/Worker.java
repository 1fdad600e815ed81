package com.sonyericsson.musicvisualizer.serviceconnection;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * The external worker thread that implements a simple priority queue.
 * A worker with background and main thread handler.
 * Providing threading capabilities to run a queue of methods executing alongside other workers.
 */
public final class Worker {
    protected static final String THREAD_PREFIX = "Worker [";
    protected static final String THREAD_POSTFIX = "]";
    protected static final boolean LOG = false;
    private static final String TAG = "Worker";

    /**
     * A task in the pool queue.
     */
    public abstract static class Task {
        boolean mOnMainThread;
        boolean mCanceled;
        int mSequence;
        int mPriority;
        boolean mInterruptOnCancel;
        final String mName;
        Object mId;

        /**
         * Class constructor.
         */
        public Task() {
            this(null);
        }

        /**
         * Class constructor.
         * @param name Sets a name of the task. Used for debug.
         */
        public Task(String name) {
            mName = name;
        }

        /**
         * Sets an identifier for this task. Used in the cancel(Object id) method.
         * @param id The id.
         */
        public void setId(Object id) {
            mId = id;
        }

        /**
         * @return The id object that was set with setId(Object id).
         */
        public Object getId() {
            return mId;
        }

        /**
         * @return Tells whether this task has been canceled.
         */
        public boolean isCanceled() {
            return mCanceled;
        }

        /**
         * Executed on the thread that dequeues the task, before onExecute() is invoked.
         */
        public void onSetup() {
        }

        /**
         * Executed on the worker thread, or on the main thread for tasks posted
         * with postOnMainThread().
         * <b>Note: Do not update any UI components in this method,
         * cache the results to member variables instead.</b>
         */
        public abstract void onExecute();

        /**
         * Executed on the main thread after onExecute() has finished.
         */
        public void onFinish() {
        }
    }

    protected final String mWorkerName;
    protected final int mPriority;
    protected final Handler mMainThreadHandler;
    protected final PriorityQueue<Task> mTaskQueue;
    protected final HandlerThread mBackgroundThread;
    protected final Handler mBackgroundThreadHandler;
    protected final Runnable mBackgroundThreadRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again because a task can be canceled after it was dequeued. onFinish is
            // posted regardless, so onFinish must cope with onExecute never having run.
            if (!mExecutingTask.isCanceled()) {
                mExecutingTask.onExecute();
            }
            synchronized (mMainThreadHandler) {
                mMainThreadHandler.post(mMainThreadRunnable);
            }
        }
    };
    protected final Runnable mMainThreadRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing mExecutingTask before executeNextTask keeps tasks strictly sequential: the
            // next is dequeued only after the previous onFinish has returned.
            mExecutingTask.onFinish();
            mExecutingTask = null;
            executeNextTask();
        }
    };
    protected Task mExecutingTask;
    protected int mSequenceIndex;
    private boolean mClosed;
    private boolean mClosing;
    private static final ArrayList<Worker> sPool = new ArrayList<Worker>();
    private static final int MAX_POOL_SIZE = 64;

    /**
     * Same as obtain(priority, false).
     * @return A worker from the pool, or a new worker if the pool is empty.
     */
    public static Worker obtain(int priority) {
        return obtain(priority, false);
    }

    /**
     * @return A worker from the pool, or a new worker if the pool is empty.
     */
    public static Worker obtain(int priority, boolean share) {
        Worker worker;
        synchronized (sPool) {
            ArrayList<Worker> pool = sPool;
            int size = pool.size();
            // With share the worker stays pooled and may be handed to several callers; without it
            // the worker is removed and the caller holds it alone. The search starts at the end,
            // so the most recently released match wins.
            for (int i = size - 1; i >= 0; i--) {
                worker = pool.get(i);
                if (worker.getPriority() == priority) {
                    if (share) {
                        return worker;
                    } else {
                        return pool.remove(i);
                    }
                }
            }
            worker = new Worker(priority);
            // Make shareable by putting to the pool.
            if (share) {
                // A new shared worker is pooled so later shared requests for this priority reuse
                // it.
                release(worker);
            }
        }
        return worker;
    }

    public static void release(Worker worker) {
        synchronized (sPool) {
            if (worker == null) {
                return;
            }
            // At most 64 pooled workers. A worker released into a full pool is closed once its
            // queue drains, and a closing worker is never pooled again.
            if (sPool.size() < MAX_POOL_SIZE) {
                if (!worker.mClosing) {
                    if (!sPool.contains(worker)) {
                        sPool.add(worker);
                    }
                }
            } else {
                worker.closeWhenEmpty();
            }
        }
    }

    public static void clearPool() {
        clearPool(true);
    }

    public static void clearPool(boolean close) {
        synchronized (sPool) {
            ArrayList<Worker> pool = sPool;
            for (int i = pool.size() - 1; i >= 0; i--) {
                if (close) {
                    pool.remove(i).close();
                } else {
                    pool.remove(i).closeWhenEmpty();
                }
            }
        }
    }

    /**
     * Class constructor.
     * @param priority The priority to use for the background thread.
     */
    public Worker(int priority) {
        mPriority = priority;
        // Bound to the constructing thread's Looper, so onFinish and main-thread tasks run there;
        // constructing a Worker on a thread without a Looper throws.
        mMainThreadHandler = new Handler();
        mWorkerName = THREAD_PREFIX + priority + THREAD_POSTFIX;
        // Higher mPriority runs first; equal priorities run in posting order by mSequence. Both
        // comparisons subtract, so values must stay close enough that their difference fits in an
        // int; Integer.MIN_VALUE against 1 would invert the order. 11 is only the initial
        // capacity.
        mTaskQueue = new PriorityQueue<Task>(11, new Comparator<Task>() {
            @Override
            public int compare(Task lhs, Task rhs) {
                if (lhs.mPriority != rhs.mPriority) {
                    return rhs.mPriority - lhs.mPriority;
                }
                return lhs.mSequence - rhs.mSequence;
            }
        });

        // The priority is both the pool key and this thread's scheduling priority. getLooper waits
        // until the thread has prepared its Looper and returns null only if the thread is not
        // alive.
        mBackgroundThread = new HandlerThread(mWorkerName, priority);
        mBackgroundThread.start();
        Looper looper = mBackgroundThread.getLooper();
        if (looper == null) {
            throw new IllegalStateException("Thread looper is null.");
        }
        mBackgroundThreadHandler = new Handler(looper);
        executeNextTask();
    }

    @Override
    protected void finalize() {
        try {
            // Stops the background thread of a Worker collected without close().
            close();
        } finally {
            try {
                super.finalize();
            } catch (Throwable t) {
                // Ignore
            }
        }
    }

    /**
     * Aborts all work and queued tasks.
     */
    public void close() {
        // Locks are always taken sPool first, then mTaskQueue, as in closeWhenEmpty; the reverse
        // order elsewhere could deadlock. Unlike closeWhenEmpty, this drops queued tasks without
        // running them or their onFinish.
        synchronized (sPool) {
            sPool.remove(this);
            synchronized (mTaskQueue) {
                if (!mClosed) {
                    mClosing = true;
                    quit();
                }
            }
        }
    }

    /**
     * Shutdown this worker thread when all queued tasks has been executed.
     */
    public void closeWhenEmpty() {
        synchronized (sPool) {
            sPool.remove(this);
            synchronized (mTaskQueue) {
                mClosing = true;
                if (mTaskQueue.isEmpty() && mExecutingTask == null) {
                    quit();
                }
            }
        }
    }

    /**
     * Queues the specified task with priority 0.
     * @param task The task to queue.
     */
    public void post(Task task) {
        post(task, 0, false);
    }

    /**
     * Queues the specified task with the given priority.
     * <p>
     * Task with a higher priority will be executed before ones with a smaller priority, in case of
     * same priority, the task that was posted first will be executed first.
     * </p>
     * @param task The task to queue.
     * @param priority The task priority, higher priority = executed prior to other tasks.
     */
    public void post(Task task, int priority) {
        post(task, priority, false);
    }

    /**
     * Queues the specified task.
     * @param task The task to queue.
     * @param interruptOnCancel If true this task will be interrupted if it is somewhere in the
     *            middle of the execution, if false, it will be allowed to complete.
     */
    public void post(Task task, boolean interruptOnCancel) {
        post(task, 0, interruptOnCancel);
    }

    /**
     * Queues the specified task.
     * <p>
     * Task with a higher priority will be executed before ones with a smaller priority, in case of
     * same priority, the task that was posted first will be executed first.
     * </p>
     * @param task The task to queue.
     * @param priority The task priority, higher priority = executed prior to other tasks.
     * @param interruptOnCancel If true this task will be interrupted if it is somewhere in the
     *            middle of the execution, if false, it will be allowed to complete.
     */
    public void post(Task task, int priority, boolean interruptOnCancel) {
        if (task == null) {
            throw new IllegalArgumentException("Cannot post null task.");
        }

        task.mOnMainThread = false;
        task.mCanceled = false;
        task.mInterruptOnCancel = interruptOnCancel;
        task.mPriority = priority;
        task.mSequence = mSequenceIndex++;

        synchronized (mTaskQueue) {
            // A task already queued is not added twice. Its flags are reset anyway, so reposting a
            // canceled task revives it.
            if (!mTaskQueue.contains(task)) {
                mTaskQueue.add(task);
            }
        }

        executeNextTask();
    }

    /**
     * Queues a task to be executed on the main thread.
     * @param task the task should be executed
     */
    public void postOnMainThread(Task task) {
        postOnMainThread(task, 0, false);
    }

    /**
     * Queues a task to be executed on the main thread.
     * @param task the task should be executed
     * @param priority the task priority, higher priority = executed prior to other tasks.
     */
    public void postOnMainThread(Task task, int priority) {
        postOnMainThread(task, priority, false);
    }

    /**
     * Queues a task to be executed on the main thread.
     * @param task the task should be executed
     * @param interruptOnCancel If true this task will be interrupted if it is somewhere in the
     *            middle of the execution, if false, it will be allowed to complete.
     */
    public void postOnMainThread(Task task, boolean interruptOnCancel) {
        postOnMainThread(task, 0, interruptOnCancel);
    }

    /**
     * Queues a task to be executed on the main thread.
     * @param task the task should be executed
     * @param priority the task priority, higher priority = executed prior to other tasks.
     * @param interruptOnCancel If true this task will be interrupted if it is somewhere in the
     *            middle of the execution, if false, it will be allowed to complete.
     */
    public void postOnMainThread(Task task, int priority, boolean interruptOnCancel) {
        if (task == null) {
            throw new IllegalArgumentException("Cannot post null task.");
        }

        task.mOnMainThread = true;
        task.mCanceled = false;
        task.mInterruptOnCancel = interruptOnCancel;
        task.mPriority = priority;
        task.mSequence = mSequenceIndex++;

        synchronized (mTaskQueue) {
            if (!mTaskQueue.contains(task)) {
                mTaskQueue.add(task);
            }
        }

        executeNextTask();
    }

    /**
     * Cancels the specified task.
     * @param task The task to cancel.
     */
    public void cancel(Task task) {
        if (task == null) {
            throw new IllegalArgumentException("Cannot cancel null task.");
        }

        // Only sets a flag: a queued task is skipped when dequeued. An executing task keeps
        // running unless posted with interruptOnCancel, which interrupts the background thread.
        task.mCanceled = true;
        synchronized (mTaskQueue) {
            // Canceling the currently executed task
            if (mExecutingTask == task) {
                if (task.mInterruptOnCancel) {
                    mBackgroundThread.interrupt();
                }
            }
        }
    }

    /**
     * Cancels a task with the corresponding id.
     * @param taskId The task id to cancel.
     */
    public void cancel(Object taskId) {
        if (taskId == null) {
            throw new IllegalArgumentException("Cannot cancel null task.");
        }

        // Reaches only tasks still queued; the executing task was already removed and is not
        // flagged.
        synchronized (mTaskQueue) {
            for (Task task : mTaskQueue) {
                if (taskId.equals(task.mId)) {
                    task.mCanceled = true;
                }
            }
        }
    }

    /**
     * Cancels all queued tasks.
     */
    public void cancelAll() {
        // Like cancel(Object), the executing task is not in the queue and runs on to its onFinish.
        synchronized (mTaskQueue) {
            for (Task task : mTaskQueue) {
                task.mCanceled = true;
            }
        }
    }

    /**
     * @return The priority of this worker.
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * @return The name of the worker.
     */
    public String getName() {
        return mWorkerName;
    }

    /**
     * @return The current task queue size.
     */
    public int getQueueSize() {
        synchronized (mTaskQueue) {
            return mTaskQueue.size();
        }
    }

    /**
     * @return True if the task queue is empty, false otherwise.
     */
    public boolean isQueueEmpty() {
        synchronized (mTaskQueue) {
            return mTaskQueue.isEmpty();
        }
    }

    /**
     * Executes the next task in the queue if any.
     */
    protected void executeNextTask() {
        synchronized (mTaskQueue) {
            // Only one task at a time: nothing starts while mExecutingTask is set. After quit,
            // tasks can still be posted but never run.
            if (mExecutingTask == null && !mClosed && !mTaskQueue.isEmpty()) {
                Task task;
                // Discards canceled tasks; if all are canceled the loop stops on a canceled one,
                // which the check below skips.
                do {
                    task = mTaskQueue.remove();
                } while (task.isCanceled() && !mTaskQueue.isEmpty());

                if (!task.isCanceled()) {
                    // onSetup runs on whichever thread calls executeNextTask: the poster's, or the
                    // main thread after the previous onFinish.
                    task.onSetup();
                    mExecutingTask = task;
                    // mBackgroundThreadRunnable runs both kinds of task; only the handler it is
                    // posted to differs.
                    if (task.mOnMainThread) {
                        synchronized (mMainThreadHandler) {
                            mMainThreadHandler.post(mBackgroundThreadRunnable);
                        }
                    } else {
                        mBackgroundThreadHandler.post(mBackgroundThreadRunnable);
                    }
                }
            }
            // A worker marked closing shuts its thread down as soon as nothing is left queued or
            // executing.
            if (mClosing && mTaskQueue.isEmpty() && mExecutingTask == null) {
                quit();
            }
        }
    }

    /**
     * Stops the current worker and finishes the work
     * which will free up the underlying resources used.
     * This method is irreversible, a new worker must be created if more work must be executed.
     */
    protected void quit() {
        synchronized (mTaskQueue) {
            // Repeated calls do nothing; only the background thread's Looper quits, never the main
            // one.
            if (!mClosed) {
                mClosed = true;
                Looper looper = mBackgroundThread.getLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        }
    }

}
