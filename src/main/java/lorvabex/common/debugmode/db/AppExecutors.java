/*
 * Process-wide single background thread for disk work: tasks run one at a time, in the order they
 * are given, off the main thread.
 */
package lorvabex.common.debugmode.db;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    private static AppExecutors sInstance;
    private final Executor mDiskIO = Executors.newSingleThreadExecutor();

    public static synchronized AppExecutors getInstance() {
        if (sInstance == null) {
            sInstance = new AppExecutors();
        }
        return sInstance;
    }

    public Executor diskIO() {
        return mDiskIO;
    }
}
