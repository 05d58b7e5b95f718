/*
 * Deletes content from a blog over its Atom API, either every entry in several collections or only
 * posts that carry a migration id. Each public entry point first runs collection discovery on the
 * shared AtomHttpHelper, which leaves the URLs in the BlogContext map read just afterwards. A
 * collection is then emptied by a loop: fetch its listing, collect target URLs, delete each one,
 * and fetch again until nothing is left. Any failure ends the whole run and is logged, not
 * rethrown.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.uploader.AtomHttpHelper;
import ir.co.telravan.desktop.migration.core.uploader.WeblogSender;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogCleaner {

	private static final Logger log = LoggerFactory.getLogger(BlogCleaner.class);
	private BlogContext context;
	private AtomHttpHelper http;
	/**
	 * Collections emptied by cleanAll, in this order; a failure on one stops the ones after it.
	 */
	private static final WeblogSender.AtomApiCollection[] allCollections = new WeblogSender.AtomApiCollection[] {
			WeblogSender.AtomApiCollection.POST, WeblogSender.AtomApiCollection.COMMENT, WeblogSender.AtomApiCollection.PAGE,
			WeblogSender.AtomApiCollection.DAILY_LINK, WeblogSender.AtomApiCollection.LINK };

	private static final WeblogSender.AtomApiCollection[] postCollections = new WeblogSender.AtomApiCollection[] { WeblogSender.AtomApiCollection.POST };
	private final Blog blog;

	/**
	 * Builds the context first because the HTTP helper is given that same context, and discovery
	 * fills the URL map that the clean methods read later.
	 */
	public BlogCleaner(Blog blog) {
		context = new BlogContext(blog);
		http = new AtomHttpHelper(context, AtomHttpHelper.MigrationAuthentication.Digest,
				"Bayan Desktop/" + MigrationConfigCenter.getInstance().getVersion() + "/" + System.getProperty("os.name"));
		this.blog = blog;
	}

	/**
	 * Must discover collections before looking them up; a type missing from the map would hand a
	 * null URL to the fetch.
	 */
	public void cleanAll() {
		try {
			http.discoverCollections();
			for (WeblogSender.AtomApiCollection type : allCollections) {
				deleteCollection(context.collectionUrls.get(type));
			}
		} catch (Exception e) {
			log.error("Could not clean blog", e);
		}
	}

	/**
	 * Deletes only entries marked as migrated, and only in the post collection.
	 */
	public void cleanPosts() {
		try {
			http.discoverCollections();
			for (WeblogSender.AtomApiCollection type : postCollections) {
				deleteMigratedPosts(context.collectionUrls.get(type));
			}
		} catch (Exception e) {
			log.error("Could not clean blog", e);
		}
	}

	/**
	 * Lists again after each batch of deletes and stops only when a listing comes back with no
	 * edit links, so entries beyond the first listing are reached as earlier ones disappear.
	 */
	private void deleteCollection(String collectionUrl) throws Exception {
		List<String> editUris = listEditLinks(collectionUrl);

		while (!editUris.isEmpty()) {
			deleteEntries(editUris);
			editUris = listEditLinks(collectionUrl);
		}
	}

	private void deleteMigratedPosts(String collectionUrl) throws Exception {
		List<String> editUris = listMigratedLinks(collectionUrl);

		while (!editUris.isEmpty()) {
			deleteEntries(editUris);
			editUris = listMigratedLinks(collectionUrl);
		}
	}

	private void deleteEntries(List<String> editUris) throws Exception {
		for (String uri : editUris) {
			http.deletePage(uri);
		}
	}

	/**
	 * Reads each entry's Atom edit link href from the listing page.
	 */
	private List<String> listEditLinks(String collectionUrl) throws Exception {
		TagNode doc = http.fetchPage(collectionUrl);
		return HtmlScraper.selectTexts(doc, "//link[@rel='edit'][@type='application/atom+xml']/@href");
	}

	/**
	 * Builds post URLs on the target blog for each entry that contains a migration-id element,
	 * instead of using the entry's own edit link.
	 */
	private List<String> listMigratedLinks(String collectionUrl) throws Exception {
		TagNode doc = http.fetchPage(collectionUrl);
		List<? extends TagNode> elements = doc.getElementListByName("blog:migration-id", true);

		List<String> links = new ArrayList<>();
		for (TagNode node : elements) {
			// The migration-id element sits inside the entry, so its parent is the entry whose id
			// is read.
			TagNode entry = node.getParent();
			String relative = HtmlScraper.selectText(entry, "//id/text()");
			// Takes the last path segment of the id; for an id of "a/b/42" this gives "42" and the
			// URL target + "/api/atom/posts/42". An entry with no id gives "" and a URL ending in
			// "posts/".
			String[] parts = relative.split("/");
			String migrationId = parts[parts.length - 1];
			links.add(blog.getTargetUrl() + "/api/atom/posts/" + migrationId);
		}
		return links;
	}
}
