/*
 * Thread that runs a callable for WarningDialog.showAndCall, keeps its return value and then hides
 * the modal dialog, so the caller blocked in setVisible(true) can go on and read the value through
 * getResult. An exception from the callable is logged, and the result stays null.
 */
package ir.co.telravan;

import java.util.concurrent.Callable;

class CallableWorker<T> extends Thread {

	private T result;
	private Callable<T> callable;
	final WarningDialog dialog;

	public CallableWorker(WarningDialog dialog, Callable<T> callable) {
		super();
		this.dialog = dialog;
		this.callable = callable;

	}

	public T getResult() {
		return result;
	}

	public void run() {
		WarningDialog.log.debug("Warning dialog started in a new thread : " + Thread.currentThread().getId());
		try {
			this.result = callable.call();
		} catch (Exception e) {

			WarningDialog.log.error("Exception occured in executing worker thread", e);
		}
		WarningDialog.log.debug("Finisding Warning dialog thread : " + Thread.currentThread().getId());
		// Waits until the dialog is shown. If the callable ends before the modal dialog appears,
		// hiding it now would do nothing, and the later setVisible(true) would then block with no
		// thread left to close it.
		while (!dialog.isVisible()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// no op
			}
		}
		dialog.setVisible(false);

	}
}
