/*
 * Post extends SidePage with comment handling, a pinned flag and an HTML flag. toMap and fromMap
 * add these values to the map the parent class writes, and they nest one map per Comment. isProxy
 * leaves out posts tagged with the automation marker. needsMigration checks the extractor version
 * registered for POST instead of the one for SIDE_PAGE.
 */
package ir.co.telravan.desktop.migration.core.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Post extends SidePage {

	/**
	 * Each code is the string written to the map. The lookup ignores case and returns null for an
	 * unknown or null code.
	 */
	public enum CommentSetting {

		ALLOW("allow"), PRIVATE_ONLY("privateOnly"), VERIFICATION_REQUIRED("verificationRequired"), DISABLED("disabled");

		private final String code;

		private CommentSetting(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		public static CommentSetting getCommentSettingByCode(String code) {
			for (CommentSetting setting : CommentSetting.values()) {
				if (setting.getCode().equalsIgnoreCase(code))
					return setting;
			}
			return null;
		}
	}

	/**
	 * isProxy looks for this marker with String.contains on the tags text. A tags string such as
	 * "news,MIGRATION_AUTOMATED_POST" therefore matches.
	 */
	public static final String AUTOMATED_POST_MARKER = "MIGRATION_AUTOMATED_POST";
	private static final String COMMENT_SETTING_KEY = "commentSetting";
	private static final String COMMENT_PROXY_ADDRESS_KEY = "commentProxyAddress";
	private static final String COMMENTS_KEY = "comments";
	private static final String PROXY_COMMENT_COUNT_KEY = "proxyCommentCount";
	private static final String PINNED_TO_TOP_KEY = "pinnedToTop";
	private static final String IS_HTML_KEY = "isHtml";
	private CommentSetting commentSetting = CommentSetting.VERIFICATION_REQUIRED;
	private String commentProxyAddress = "";
	private final List<Comment> comments = new ArrayList<Comment>();
	private int proxyCommentCount = 0;
	private boolean pinnedToTop = false;
	private boolean isHtml = false;

	public Post(Blog blog) {
		super(blog);
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put(COMMENT_SETTING_KEY, getCommentSetting().getCode());
		map.put(COMMENT_PROXY_ADDRESS_KEY, getCommentProxyAddress());
		map.put(PROXY_COMMENT_COUNT_KEY, getProxyCommentCount());
		map.put(PINNED_TO_TOP_KEY, isPinnedToTop());
		map.put(IS_HTML_KEY, isHtml());
		List<Map<String, Object>> commentsMap = new ArrayList<Map<String, Object>>();
		for (Comment comment : comments) {
			commentsMap.add(comment.toMap());
		}
		map.put(COMMENTS_KEY, commentsMap);
		return map;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void fromMap(Map<String, Object> map) {
		super.fromMap(map);
		// An unknown or missing code leaves the comment setting null rather than keeping the
		// default.
		setCommentSetting(CommentSetting.getCommentSettingByCode((String) map.get(COMMENT_SETTING_KEY)));
		setCommentProxyAddress((String) map.get(COMMENT_PROXY_ADDRESS_KEY));
		// These casts unbox their values, so these keys must be present in the map. The HTML flag
		// is optional and keeps false when it is absent, which lets maps written without it still
		// load.
		setProxyCommentCount((int) map.get(PROXY_COMMENT_COUNT_KEY));
		setPinnedToTop((boolean) map.get(PINNED_TO_TOP_KEY));
		if (map.containsKey(IS_HTML_KEY))
			setHtml((boolean) map.get(IS_HTML_KEY));

		// Clearing first means that loading the same post twice does not duplicate its comments.
		comments.clear();
		for (Map<String, Object> commentMap : (List<Map<String, Object>>) map.get(COMMENTS_KEY)) {
			// Each comment is created bound to this post and is in the list before its own fields
			// load.
			Comment comment = new Comment(this);
			comments.add(comment);
			comment.fromMap(commentMap);
		}
	}

	/**
	 * This looks up a comment by its extraction id, while the next method uses the internal id. A
	 * null id returns null without a scan.
	 */
	public Comment findCommentById(String id) {
		if (id == null)
			return null;
		for (Comment comment : comments) {
			if (comment.getExtractionId().equals(id))
				return comment;
		}
		return null;
	}
	
	public Comment findCommentByInternalId(String internalId) {
		if (internalId == null)
			return null;
		for (Comment comment : comments) {
			if (comment.getInternalId().equals(internalId))
				return comment;
		}
		return null;
	}

	// Setters & Getters
	public void setHtml(boolean isHtml) {
		this.isHtml = isHtml;
	}

	public boolean isHtml() {
		return isHtml;
	}

	public CommentSetting getCommentSetting() {
		return commentSetting;
	}

	public void setCommentSetting(CommentSetting commentSetting) {
		this.commentSetting = commentSetting;
	}

	public String getCommentProxyAddress() {
		return commentProxyAddress;
	}

	public void setCommentProxyAddress(String commentProxyAddress) {
		this.commentProxyAddress = commentProxyAddress;
	}

	/**
	 * This returns the live list, so callers add and remove comments directly.
	 */
	public List<Comment> getComments() {
		return comments;
	}

	public int getProxyCommentCount() {
		return proxyCommentCount;
	}

	public void setProxyCommentCount(int proxyCommentCount) {
		this.proxyCommentCount = proxyCommentCount;
	}

	public void setPinnedToTop(boolean pinnedToTop) {
		this.pinnedToTop = pinnedToTop;
	}

	public boolean isPinnedToTop() {
		return pinnedToTop;
	}
	
	@Override
	public boolean isProxy() {
		boolean containsAutoTag = getTags() != null && getTags().contains(AUTOMATED_POST_MARKER);
		// A post counts as a proxy only if the base proxy flag is set and its tags do not carry
		// the automation marker.
		return super.isProxy() && !containsAutoTag;
	}
	
	@Override
	public boolean needsMigration() {
		// Proxy posts always need migration. Otherwise the stored extractor version is compared
		// with the current POST version for the blog's provider. For example, 1 against 2 returns
		// true.
		if (isProxy())
			return true;
		int version = ExtractorVersion.fromValues(blog.getProvider(), WeblogItemType.POST).getVersion();
		if (getExtractorVersion() < version) {
			return true;
		}
		return false;
	}
}
