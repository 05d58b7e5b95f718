/*
 * SidePage is the base content item for a blog: it holds the title, the bodies, the status, the
 * publish date, the tags, proxy details, the password, the slug and categories. toMap writes these
 * values on top of the map from Entity. Categories are saved only as internal ids, and fromMap
 * resolves them again through the owning blog. needsMigration decides whether an item is still a
 * proxy or was extracted with an older version than ExtractorVersion lists for its provider.
 */
package ir.co.telravan.desktop.migration.core.entities;

import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SidePage extends Entity {

	/**
	 * Each code is the string stored in the map. getStatusByCode ignores case and returns null for
	 * an unknown code.
	 */
	public enum BlogPostStatus {
		
		DRAFT("DRAFT"), PUBLISHED("PUBLISHED");
		
		private final String code;
		
		private BlogPostStatus(String code) {
			this.code = code;
		}
		
		public String getCode() {
			return code;
		}
		
		public static BlogPostStatus getStatusByCode(String code){
			for (BlogPostStatus status : BlogPostStatus.values()) {
				if(status.getCode().equalsIgnoreCase(code))
					return status;
			}
			return null;
		}

	}
	
	protected static final String TITLE_KEY = "title";
	protected static final String AUTHOR_NAME_KEY = "authorName";
	protected static final String MAIN_BODY_KEY = "mainBody";
	protected static final String EXTRA_BODY_KEY = "extraBody";
	protected static final String BLOG_POST_STATUS_KEY = "blogPostStatus";
	protected static final String PUBLISH_DATE_KEY = "publishDate";
	protected static final String TAGS_KEY = "tags";
	protected static final String IS_PROXY_KEY = "isproxy";
	protected static final String PROXY_ADDRESS_KEY = "proxyAddress";
	protected static final String CATEGORY_IDS_KEY = "categoryIds";
	protected static final String PASSWORD_KEY = "password";
	private static final String SLUG_ADDRESS_KEY = "slugAddress";
	
	protected String title = "";
	protected String authorName = "";
	protected String mainBody = "";
	protected String extraBody = "";
	protected BlogPostStatus blogPostStatus = BlogPostStatus.DRAFT;
	protected PersianDate publishDate;
	protected String tags = "";
	/**
	 * New items start as proxies, so needsMigration reports true for them until setProxy(false) is
	 * called.
	 */
	protected boolean isProxy = true;
	protected String proxyAddress = "";
	protected String password = "";
	/**
	 * The blog is fixed at construction. It supplies the provider for needsMigration and the
	 * category lookup in fromMap.
	 */
	protected final Blog blog;
	private String slugAddress = "";
	/**
	 * This is a live list that getCategories hands out. Only internal ids are persisted for it.
	 */
	protected final List<Category> categories = new ArrayList<Category>();
	
	public SidePage(Blog blog) {
		this.blog = blog;		
	}
	
	public Blog getBlog() {
		return blog;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String,Object> map = super.toMap();
		map.put(TITLE_KEY,getTitle());
		map.put(AUTHOR_NAME_KEY,getAuthorName());
		map.put(MAIN_BODY_KEY,getMainBody());
		map.put(EXTRA_BODY_KEY,getExtraBody());
		map.put(BLOG_POST_STATUS_KEY,getBlogPostStatus().getCode());
		// A missing publish date is written as 0 instead of a date map. setPublishDate passes
		// either form to toDate.
		map.put(PUBLISH_DATE_KEY,getPublishDate() == null ? 0 : getPublishDate().toMap());
		map.put(TAGS_KEY,getTags());
		map.put(IS_PROXY_KEY, isProxy());
		map.put(PROXY_ADDRESS_KEY, getProxyAddress());
		map.put(PASSWORD_KEY, getPassword());
		map.put(SLUG_ADDRESS_KEY, getSlugAddress());
		// Null entries are skipped, so the id list can be shorter than the categories list.
		List<String> categoryIds = new ArrayList<String>();
		for (Category category : categories) {
			if(category != null)
				categoryIds.add(category.getInternalId());
		}
		map.put(CATEGORY_IDS_KEY, categoryIds);
		return map;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void fromMap(Map<String, Object> map) {
		super.fromMap(map);
		setTitle((String) map.get(TITLE_KEY));
		setAuthorName((String) map.get(AUTHOR_NAME_KEY));
		setMainBody((String) map.get(MAIN_BODY_KEY));
		setExtraBody((String) map.get(EXTRA_BODY_KEY));
		// An unknown status code stores null rather than keeping the DRAFT default.
		setBlogPostStatus(BlogPostStatus.getStatusByCode((String) map.get(BLOG_POST_STATUS_KEY)));
		// The map value is typed Object, so this call picks the private overload that converts it.
		setPublishDate(map.get(PUBLISH_DATE_KEY));
		setTags((String) map.get(TAGS_KEY));	
		// The unboxing cast requires this key to be present.
		setProxy((boolean) map.get(IS_PROXY_KEY));
		setProxyAddress((String) map.get(PROXY_ADDRESS_KEY));
		setPassword((String) map.get(PASSWORD_KEY));
		setSlugAddress((String) map.get(SLUG_ADDRESS_KEY));
		
		// The list is cleared before the rebuild so repeated loads do not accumulate entries.
		categories.clear();
		List<String> categoryIds = (List<String>)map.get(CATEGORY_IDS_KEY);
		for (String categoryId : categoryIds) {
			// Each id is resolved through the owning blog, and the result is stored as it is.
			// toMap skips any null entry when writing.
			Category category = getBlog().findPostCategory(categoryId);
			categories.add(category);
		}		
	}
	
	/**
	 * This overload is private, so only fromMap passes raw map values here. Outside callers use
	 * the PersianDate setter.
	 */
	private void setPublishDate(Object value) {
		setPublishDate(toDate(value));
	}	

	// Setters & Getters
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSlugAddress() {
		return slugAddress;
	}

	public void setSlugAddress(String slugAddress) {
		this.slugAddress = slugAddress;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getMainBody() {
		return mainBody;
	}

	public void setMainBody(String mainBody) {
		this.mainBody = mainBody;
	}

	public String getExtraBody() {
		return extraBody;
	}

	public void setExtraBody(String extraBody) {
		this.extraBody = extraBody;
	}

	public BlogPostStatus getBlogPostStatus() {
		return blogPostStatus;
	}

	public void setBlogPostStatus(BlogPostStatus blogPostStatus) {
		this.blogPostStatus = blogPostStatus;
	}

	public PersianDate getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(PersianDate publishDate) {
		this.publishDate = publishDate;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public boolean isProxy() {
		return isProxy;
	}

	public void setProxy(boolean isProxy) {
		this.isProxy = isProxy;
	}

	public String getProxyAddress() {
		return proxyAddress;
	}

	public void setProxyAddress(String proxyAddress) {
		this.proxyAddress = proxyAddress;
	}

	/**
	 * This returns the live list, so callers change the categories in place.
	 */
	public List<Category> getCategories() {
		return categories;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Proxy items always need migration. Otherwise the stored extractor version is compared with
	 * the SIDE_PAGE entry for the blog's provider. Post overrides this method to use POST instead.
	 */
	public boolean needsMigration() {
		if (isProxy())
			return true;
		
		int version = ExtractorVersion.fromValues(blog.getProvider(), WeblogItemType.SIDE_PAGE).getVersion();
		if (getExtractorVersion() < version) {
			return true;
		}
		return false;
	}
}
