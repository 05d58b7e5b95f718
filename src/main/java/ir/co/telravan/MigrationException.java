/*
 * Checked exception for migration failures that carries only a message.
 */
package ir.co.telravan;

public class MigrationException extends Exception {

    private static final long serialVersionUID = 380958453154044927L;

    public MigrationException(String message) {
        super(message);
    }

}
