package com.k12.gatekeeper.utils;

import java.util.concurrent.Executor;

/* Hands out the executors that run work off the main thread */
public class AppExecutors {

    private final Executor mDiskIO;

    public AppExecutors() {
        mDiskIO = new DiskIOThreadExecutor();
    }

    public Executor diskIO() {
        return mDiskIO;
    }
}
