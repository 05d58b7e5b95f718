/*
 * Pairs a blog with the Atom collection URLs found for it, keyed by collection type; the map
 * starts empty and callers read it after discoverCollections runs.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.uploader.WeblogSender;

import java.util.HashMap;

public class BlogContext {
	public final Blog blog;
	public final HashMap<WeblogSender.AtomApiCollection, String> collectionUrls;

	public BlogContext(Blog blog) {
		this.blog = blog;
		collectionUrls = new HashMap<>();
	}
}
