package com.k12.gatekeeper.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/* Executor class to Manage the Single Thread for the DiskIO for single Threaded */
@SuppressWarnings("ALL")
public class DiskIOThreadExecutor implements Executor{

    private final Executor mDiskIO;

    public DiskIOThreadExecutor() {
        // The single worker runs tasks one at a time, in the order they were submitted. Each
        // instance owns its own thread.
        mDiskIO = Executors.newSingleThreadExecutor();
    }

    @Override
    public void execute(Runnable command) {
        mDiskIO.execute(command);
    }
}
