/*
 * Contract for migrating one blog: authentication, which can fail on the network or on
 * credentials; extraction of posts, links and pages, alone or all together; and redirecting to a
 * site URL.
 */
package ir.co.telravan;

import java.io.IOException;

/**
 * extractPosts, extractPages and extractAll may block and are interruptible.
 */
public interface MigrationJob {
	void authenticate() throws NetworkException, BadCredentialsException, IOException, InterruptedException;
	void extractPosts() throws InterruptedException;
	void extractLinks();
	void extractPages() throws InterruptedException;
	void extractAll() throws InterruptedException;
	void redirectTo(String siteUrl) throws NetworkException;
}
