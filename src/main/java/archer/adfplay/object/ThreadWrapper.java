package archer.adfplay.object;

/**
 * A banner refresh thread and its status (1 running, 0 asked to stop, 2 ended), read across threads.
 */
public class ThreadWrapper {

	public volatile Thread thread;
	public volatile int status;

	public ThreadWrapper(Thread thread, int status) {
		this.thread = thread;
		this.status = status;
	}
}
