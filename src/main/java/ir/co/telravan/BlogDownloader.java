/*
 * Downloads a blog's post feed page by page over the Atom API and writes each raw page, plus a
 * list of all entry titles, under ./data. Collection discovery fills the context with the post
 * collection URL. Each page is fetched, parsed for titles and its "next" link, then saved, and
 * this repeats until no next link is found. Titles gather in a field across pages and are written
 * only after the loop ends.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.uploader.AtomHttpHelper;
import ir.co.telravan.desktop.migration.core.uploader.WeblogSender;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.abdera.model.Element;
import org.apache.abdera.model.Entry;
import org.apache.abdera.parser.stax.FOMFeed;
import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogDownloader {

	private static final Logger log = LoggerFactory.getLogger(BlogDownloader.class);
	private BlogContext context;
	private AtomHttpHelper http;
	private Blog blog;
    /**
     * Titles gathered from every parsed page, written once at the end by saveTitles.
     */
    private ArrayList<String> titles=new ArrayList<>();

	public BlogDownloader(Blog blog) {
		this.blog = blog;
		context = new BlogContext(blog);
		http = new AtomHttpHelper(context, AtomHttpHelper.MigrationAuthentication.Digest);
	}

	/**
	 * Pages are numbered from 0, so the first page goes to <blogName>_0.xml, the next to _1.xml.
	 * An exception stops the loop and skips writing the titles.
	 */
	public void downloadAll() {
		try {
			http.discoverCollections();
			String url = context.collectionUrls.get(WeblogSender.AtomApiCollection.POST);
            int index=0;

			do {
				HttpGet method = new HttpGet(url);
				String body = http.fetchBody(url, method);

                // Read before the page is saved so the last page, which has no next link, is still
                // written before the loop ends.
                url = readFeedPage(body);

                savePage(body,index++);

            } while (url != null);

            saveTitles();
		} catch (Exception e) {
			log.error("Could not load blog entities", e);
		}
    }

    /**
     * Writes one title per line to <blogName>_titles.xml; a write failure is logged and the titles
     * are lost.
     */
    private void saveTitles() {
        try {
            FileWriter writer = new FileWriter("./data/"+ blog.getSourceCredentials().getBlogName()+"_"+"titles.xml");

            for (String title:titles){
                writer.write(title);
                writer.write("\n");
            }
            writer.close();
        } catch (IOException e) {
            log.error("Could not save contents in blog download", e);
        }

    }

    /**
     * Returns the next page URL, or null when there is no next link or the body cannot be parsed,
     * and either null ends the download loop.
     */
    private String readFeedPage(String body) {
        try {
            FOMFeed feed = (FOMFeed) AtomHttpHelper.parseAtomDocument(body);

            for (Entry entry : feed.getEntries()) {
                titles.add(entry.getTitle());
            }

            // the "next" link points to the following feed page
            for (Element element : feed.getElements()) {
                if (element.getQName().getLocalPart().equalsIgnoreCase("link")
                        && "next".equalsIgnoreCase(element.getAttributeValue("rel"))) {
                    return element.getAttributeValue("href");
                }
            }

            return null;
        } catch (Exception e) {
            log.error("Could not process feed",e);
        }
        return null;
    }

    /**
     * Each page overwrites any earlier file with the same blog name and index.
     */
    private void savePage(String body, int index) {

		try {
            FileWriter writer = new FileWriter("./data/"+ blog.getSourceCredentials().getBlogName()+"_"+index+".xml");
            writer.write(body);
            writer.close();
		} catch (IOException e) {
			log.error("Could not save contents in blog download", e);
		}



    }


}
