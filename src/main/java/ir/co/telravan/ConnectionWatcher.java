package ir.co.telravan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ConnectionWatcher keeps an eye on all registered HttpExchange's, and
 * disconnects any if they timeout and remain open. This class runs in a thread
 * and checks all existing instances from the 'watcher' thread
 */

public final class ConnectionWatcher implements Runnable {

	private static final Logger log = LoggerFactory
			.getLogger(ConnectionWatcher.class);

	/**
	 * Serves both as the idle limit and as the interval between sweeps.
	 */
	private int timeoutMillis = 60000;
	private Map<HttpExchange, Long> startTimes; // keep start times of all
												// connections
	private List<HttpExchange> connections; // keep all connection
	private boolean locked = false;
	private volatile boolean running = false;

	public ConnectionWatcher(int timeoutMillis) {
		this.startTimes = new HashMap<HttpExchange, Long>();
		this.connections = new ArrayList<HttpExchange>();
		this.timeoutMillis = timeoutMillis;
	}

	public void start() {
		if (!running) {
			running = true;
			Thread thread = new Thread(this);
			// A daemon, so a sweep still asleep after stop() does not hold up the JVM's exit.
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Ends the sweeps: the loop leaves after its current sleep.
	 */
	public void stop() {
		running = false;
	}

	@Override
	public void run() {
		// Exceptions are logged and the loop keeps sweeping until stop().
		while (running) {
			try {
				synchronized (this) {
					acquireLock();
					closeIdleConnections();
					locked = false;
				}
				// Sleeps outside the monitor so register() is not blocked between sweeps.
				Thread.sleep(timeoutMillis);
			} catch (Exception e) {
				log.warn("Unexpected exception in ConnectionWatcher", e);
			}
		}
		running = false;
	}

	/**
	 * An exchange is dropped only once elapsed exceeds timeoutMillis, and sweeps run every
	 * timeoutMillis. So one can stay up to almost twice the limit: with 60000, an exchange
	 * registered just after a sweep is seen at 59990 and removed at 119990.
	 */
	private synchronized void closeIdleConnections() {
		try {
			long time = System.currentTimeMillis();
			for (int i = 0; i < connections.size(); i++) {
				HttpExchange connection = connections.get(i);
				long start = startTimes.get(connection).longValue();
				long elapsed = time - start;
				if (elapsed > timeoutMillis) {
					if (!connection.isDisconnected()) {
						log.warn("Found open connection (time:" + elapsed
								+ " , URL:" + connection.url + ")");
					}
					// Disconnect runs even if the exchange is already closed. The warning is
					// logged only for exchanges still open.
					connection.disconnect();
					connections.remove(i);
					startTimes.remove(connection);
					// Step back because remove(i) shifted the next entry into slot i.
					i--;
				}
			}

		} catch (Exception e) {
			log.warn("Unexpected error in cleaning connections.");
		}
	}

	/**
	 * Spins while holding the monitor, so every caller must clear locked before leaving its
	 * synchronized block.
	 */
	private synchronized void acquireLock() {
		while (locked) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		locked = true;
	}

	/**
	 * Add a new connection to the watcher 'stack'
	 */
	public void register(HttpExchange connection) {
		// Exceptions are swallowed, so a failed registration leaves the exchange unwatched.
		try {
			synchronized (this) {
				acquireLock();
				startTimes.put(connection, System.currentTimeMillis());
				connections.add(connection);
				locked = false;
			}
		} catch (Exception e) {
		}
	}
}
