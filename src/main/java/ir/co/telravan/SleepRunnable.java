/*
 * Task that only sleeps for the given milliseconds and ignores interruption and any other
 * exception.
 */
package ir.co.telravan;

final class SleepRunnable implements Runnable {
	final int millis;

	SleepRunnable(int millis) {
		this.millis = millis;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}
}
