/*
 * Runs one background load at a time and hands its result back through a Handler, keeping only the
 * newest request. setRequest stores the job in pending; when idle, startLoading claims it as
 * lastRequest and calls callback.load on a new thread. The handler then calls deliver and checks
 * again, so jobs replaced while a load was running are skipped and only the latest is loaded next.
 */
package com.LorreLio.potobase.utils;

import android.os.Handler;
import android.os.Message;

/**
 * async load data
 *
 */
public class AsyncLoader {

    private Job pending;
    private Job lastRequest;
    /**
     * True while no load thread runs; startLoading checks it so that at most one thread is in
     * flight.
     */
    private boolean idle = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the AsyncLoader,
     * so deliver runs there rather than on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Job job = (Job) msg.obj;
            if (lastRequest.callback != null) {
                lastRequest.callback.deliver(job.output);
            }
            // Cleared before calling startLoading so a job that was set during the load can start
            // straight away.
            idle = true;
            startLoading();
        }
    };

    private void startLoading() {
        if (idle) {
            if (hasChanged()) {
                idle = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (lastRequest.callback != null) {
                            lastRequest.output = lastRequest.callback.load(lastRequest.input);
                        }
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = lastRequest;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    /**
     * Compares by reference, so passing the same Job object again does not reload it.
     */
    private boolean hasChanged() {
        if (lastRequest != pending) {
            lastRequest = pending;
            return true;
        }
        return false;
    }

    public void setRequest(Job request) {
        pending = request;
        startLoading();
    }

    public interface Loader<T, K> {
        K load(T input);

        void deliver(K output);
    }

    public static class Job<T, K> {
        public T input;
        public K output;
        public Loader<T, K> callback;
    }
}
