package ir.co.telravan;

/**
 * Pause, stop and waitForCompletion may block and are interruptible.
 */
public interface MigrationJob {
	void start();
	void pause() throws InterruptedException;
	void resume();
	void stop() throws InterruptedException;
	void waitForCompletion() throws InterruptedException;
	void setStatus(String status);
}
