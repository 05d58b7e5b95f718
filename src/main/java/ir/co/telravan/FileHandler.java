/*
 * Callback contract: implementations receive one File per handle call.
 */
package ir.co.telravan;

import java.io.File;

public interface FileHandler {
	public void handle(File file);
}
