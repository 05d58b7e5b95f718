/*
 * Wraps a task for WarningDialog.showWhile: it runs the task, waits until the modal dialog is
 * visible and then hides it, so the thread blocked in showWhile can continue.
 */
package ir.co.telravan;

class DialogRunnable implements Runnable {
	final Runnable task;
	final WarningDialog dialog;

	DialogRunnable(WarningDialog dialog, Runnable task) {
		this.dialog = dialog;
		this.task = task;
	}

	public void run() {

		WarningDialog.log.debug("Warning dialog started in a new thread : " + Thread.currentThread().getId());
		task.run();
		WarningDialog.log.debug("Finisding Warning dialog thread : " + Thread.currentThread().getId());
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
