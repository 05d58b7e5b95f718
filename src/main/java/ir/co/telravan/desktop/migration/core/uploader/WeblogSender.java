/*
 * Drives the upload of a whole blog. It wraps the Blog in a BlogContext shared with one
 * AtomHttpHelper and discovers the Atom collections once. Posts are then sent in the order given
 * by PostDateComparator, each followed by its comments, and then side pages, daily links and blog
 * links, all through one AtomEntitySender. AtomApiCollection names the collection types found in
 * the service document and maps entity classes to them.
 */
package ir.co.telravan.desktop.migration.core.uploader;

import ir.co.telravan.AtomEntitySender;
import ir.co.telravan.BadCredentialsException;
import ir.co.telravan.BlogContext;
import ir.co.telravan.NetworkException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Entity;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.uploader.AtomHttpHelper.MigrationAuthentication;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.desktop.migration.core.util.messaging.UploadMessage;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeblogSender {
	private static final Logger logger = LoggerFactory.getLogger(WeblogSender.class);
	private final BlogContext account;
	private final AtomHttpHelper httpHelper;

	

	/**
	 * Uses Digest authentication and the helper's default user agent.
	 */
	public WeblogSender(Blog blog) {
		this.account=new BlogContext(blog);
		this.httpHelper=new AtomHttpHelper(account, MigrationAuthentication.Digest);
	}
	public WeblogSender(Blog blog, String userAgent,MigrationAuthentication authenticationMode) {
		this.account=new BlogContext(blog);
		this.httpHelper=new AtomHttpHelper(account, authenticationMode,userAgent);
	}
	
	/**
	 * Runs service discovery as a connection check and reports any of its checked exceptions as
	 * false. A successful check marks the service as loaded, so a following sendWeblog does not
	 * discover again.
	 */
	public boolean testConnection() {
		try {
			this.httpHelper.discoverCollections();
			return true;
		} catch (NoSuchAlgorithmException | IOException | XPatherException | URISyntaxException
				| BadCredentialsException e) {
			return false;
		}
	}

	/**
	 * Returns false when an error stopped the sending; the error is printed to the listener.
	 */
	public boolean sendWeblog(MessageSink listener) {
		Blog weblog = this.account.blog;
		try {
			// Discovery runs only when no earlier call has loaded the service, so a failed
			// discovery is retried on the next call.
			if (!httpHelper.isServiceLoaded())
				this.httpHelper.discoverCollections();
			EntitySender entitySender = new AtomEntitySender(this.account,httpHelper, listener);
			Post[] posts = new Post[weblog.getPosts().size()];
			posts = weblog.getPosts().toArray(posts);
			Arrays.sort(posts, new PostDateComparator());
			// One-based counter used only in the progress message.
			int i = 1;
			for (Post post : posts) {
				listener.print(UploadMessage.SENDING_POST," : " + post.getTitle()+ " count : " + i);
				
				// The returned state is not checked, so a failed post does not stop the loop.
				entitySender.send(post);
				// Comments are sent only when the post has an atom id, from this run or an earlier
				// one; after a failed first upload of a post, its comments are skipped.
				if (post.getAtomId() != null && !post.getAtomId().equals("")) {
					for (Comment comment : post.getComments()) {
						listener.print(UploadMessage.SENDING_COMMENT," : " + comment.getAuthorName());
						entitySender.send(comment);
					}
				}
				i++;
			}
			for (SidePage sidePage : weblog.getSidePageList()) {
				listener.print(UploadMessage.SENDING_PAGE, " : " + sidePage.getTitle());
				entitySender.send(sidePage);
			}
			for (Link link : weblog.getDailyLinks()) {
				listener.print(UploadMessage.SENDING_LINK, " : " + link.getTitle());
				entitySender.send(link);
			}
			for (Link link : weblog.getBlogLinks()) {
				listener.print(UploadMessage.SENDING_LINK, " : " + link.getTitle());
				entitySender.send(link);
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			logger.error("Exception in sending to blog.ir", e);
			listener.print(UploadMessage.INTERNAL_ERROR, "");
		} catch (IOException e) {
			logger.error("Exception in sending to blog.ir", e);
			listener.print(UploadMessage.NETWORK_ERROR, "");
		} catch (XPatherException e) {
			logger.error("Exception in sending to blog.ir", e);
			listener.print(UploadMessage.INTERNAL_ERROR, "");
		} catch (URISyntaxException e) {
			logger.error("Exception in sending to blog.ir", e);
			listener.print(UploadMessage.INTERNAL_ERROR, "");
		} catch (BadCredentialsException e) {
			logger.warn("Exception in sending to blog.ir", e);
			listener.print(UploadMessage.AUTHENTICATION_ERROR, "");
		} catch (InterruptedException e) {
			// do nothing. we should abort the sending process.
		} catch (NetworkException e) {
			logger.error("Exception in sending to blog.ir", e);
			listener.print(UploadMessage.NETWORK_ERROR, "");
		} catch (Exception e) {
			logger.error("Unhandled exception while sending entity to blog.ir", e);
			listener.print(UploadMessage.INTERNAL_ERROR, "");
		}
		return false;
	}

	/**
	 * Each apiType string is matched, ignoring case, against the text of a collection's type
	 * element in the service document.
	 */
	public enum AtomApiCollection {
		POST("post"), COMMENT("comment"), LINK("link"), DAILY_LINK("daily-link"), PAGE("page"),MEDIA_UPLOAD("media-upload"),CATEGORY("category");
		private final String apiType;

		public String getApiType() {
			return apiType;
		}

		AtomApiCollection(String apiType) {
			this.apiType = apiType;
		}
		
		/**
		 * Returns null for a type with no matching constant.
		 */
		public static AtomApiCollection getCollectionByType(String apiType) {
			for (AtomApiCollection collection : AtomApiCollection.values()) {
				if (collection.getApiType().equalsIgnoreCase(apiType))
					return collection;
			}
			return null;
		}

		/**
		 * Returns null for any entity that is not a Post, SidePage, Comment, Link or Category. The
		 * CATEGORY URL comes from the POST collection's categories scheme, as stored in
		 * discoverCollections.
		 */
		public static AtomApiCollection getCollectionByClass(Entity entity) {
			if (entity instanceof Post)
				return AtomApiCollection.POST;
			if (entity instanceof SidePage)
				return AtomApiCollection.PAGE;
			if (entity instanceof Comment)
				return AtomApiCollection.COMMENT;
			if(entity instanceof Link)
				return AtomApiCollection.LINK;
			if(entity instanceof Category)
				return AtomApiCollection.CATEGORY;
			return null;
		}

	}


}
