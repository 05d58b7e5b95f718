package ir.co.telravan;

import java.io.IOException;

/**
 * Pause, stop and waitForCompletion may block and are interruptible.
 */
public interface MigrationJob {
	void start() throws NetworkException, BadCredentialsException, IOException, InterruptedException;
	void pause() throws InterruptedException;
	void resume();
	void stop() throws InterruptedException;
	void waitForCompletion() throws InterruptedException;
	void setStatus(String status) throws NetworkException;
}
