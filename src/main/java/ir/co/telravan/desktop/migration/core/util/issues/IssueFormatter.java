/*
 * Supplies the location, message and title an issue report needs from an event.
 */
package ir.co.telravan.desktop.migration.core.util.issues;

public interface IssueFormatter<E> {
	public String getMessage(E event);

	String getLocation(E event);

	String getTitle(E event);

}
