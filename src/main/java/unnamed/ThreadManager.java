/*
 * Builds one process-wide set of three executors, created together on the first getInstance call.
 * Nothing in this class shuts them down, so their threads are reused for as long as the process
 * runs.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's background executors. The primary one runs library and data work one task at a time
 * in order; the secondary one runs blocking network and artwork work in parallel; the serial one
 * keeps the player's work in order. Their threads are daemon threads.
 */
public class ThreadManager {
	private static ThreadManager instance;

	private final ExecutorService primaryExecutor;
	private final ExecutorService secondaryExecutor;
	private final ExecutorService serialExecutor;

	private ThreadManager() {
		primaryExecutor = Executors.newSingleThreadExecutor(threadFactory("primary"));
		// Cached pool: it reuses idle threads and starts a new one whenever all are busy, so the
		// number of tasks running at once has no bound.
		secondaryExecutor = Executors.newCachedThreadPool(threadFactory("secondary"));
		serialExecutor = Executors.newSingleThreadExecutor(threadFactory("serial"));
	}

	/**
	 * synchronized, so two threads racing on first use cannot build two sets of executors.
	 */
	public static synchronized ThreadManager getInstance() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	public Executor getPrimaryExecutor() {
		return primaryExecutor;
	}

	public Executor getSecondaryExecutor() {
		return secondaryExecutor;
	}

	public Executor getSerialExecutor() {
		return serialExecutor;
	}

	private static ThreadFactory threadFactory(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "ThreadManager-" + name);
				// Daemon threads do not keep the JVM alive, so work still queued on them does not
				// delay the process from exiting.
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
