/*
 * ExtractorVersion holds the current extractor version for each pairing of provider and item type.
 * Each constant stores a version number, a WeblogItemType and a SupportedProvider. fromValues
 * scans the constants and returns the matching entry. SidePage.needsMigration and
 * Post.needsMigration compare an item's stored extractor version with the number found here, so
 * raising a number here marks older items of that kind for migration.
 */
package ir.co.telravan.desktop.migration.core.entities;

public enum ExtractorVersion {
	/**
	 * The first argument is the current version number for this kind of item. Example: a post on
	 * this provider stored with extractor version 4 is below this provider's POST entry of 5 and
	 * so reports needsMigration.
	 */
	BLOGFA_COMMENT(2, WeblogItemType.COMMENT, SupportedProvider.BLOGFA),
	BLOGFA_POST(5, WeblogItemType.POST, SupportedProvider.BLOGFA),
	BLOGFA_SIDE_PAGE(1, WeblogItemType.SIDE_PAGE, SupportedProvider.BLOGFA),
	BLOGFA_DAILY_LINK(3, WeblogItemType.DAILY_LINK, SupportedProvider.BLOGFA),
	BLOGFA_BLOG_LINK(2, WeblogItemType.BLOG_LINK, SupportedProvider.BLOGFA),	
	
	MIHANBLOG_PROXY_POST(3, WeblogItemType.PROXY_POST, SupportedProvider.MIHANBLOG),
	MIHANBLOG_PROXY_SIDE_PAGE(1, WeblogItemType.PROXY_SIDE_PAGE, SupportedProvider.MIHANBLOG),
	MIHANBLOG_COMMENT(1, WeblogItemType.COMMENT, SupportedProvider.MIHANBLOG),
	MIHANBLOG_POST(2, WeblogItemType.POST, SupportedProvider.MIHANBLOG),
	MIHANBLOG_SIDE_PAGE(1, WeblogItemType.SIDE_PAGE, SupportedProvider.MIHANBLOG),
	MIHANBLOG_DAILY_LINK(1, WeblogItemType.DAILY_LINK, SupportedProvider.MIHANBLOG),
	MIHANBLOG_BLOG_LINK(1, WeblogItemType.BLOG_LINK, SupportedProvider.MIHANBLOG),	
	
	PERSIARBLOG_PROXY_POST(1, WeblogItemType.PROXY_POST, SupportedProvider.PERSIANBLOG),
	PERSIANBLOG_PROXY_SIDE_PAGE(1, WeblogItemType.PROXY_SIDE_PAGE, SupportedProvider.PERSIANBLOG),
	PERSIANBLOG_COMMENT(1, WeblogItemType.COMMENT, SupportedProvider.PERSIANBLOG),
	PERSIANBLOG_POST(1, WeblogItemType.POST, SupportedProvider.PERSIANBLOG),
	PERSIANBLOG_SIDE_PAGE(1, WeblogItemType.SIDE_PAGE, SupportedProvider.PERSIANBLOG),
	PERSIANBLOG_DAILY_LINK(1, WeblogItemType.DAILY_LINK, SupportedProvider.PERSIANBLOG),
	PERSIANBLOG_BLOG_LINK(1, WeblogItemType.BLOG_LINK, SupportedProvider.PERSIANBLOG),	
	
	BLOGSKY_PROXY_POST(1, WeblogItemType.PROXY_POST, SupportedProvider.BLOGSKY),
	BLOGSKY_PROXY_SIDE_PAGE(1, WeblogItemType.PROXY_SIDE_PAGE, SupportedProvider.BLOGSKY),
	BLOGSKY_COMMENT(1, WeblogItemType.COMMENT, SupportedProvider.BLOGSKY),
	BLOGSKY_POST(1, WeblogItemType.POST, SupportedProvider.BLOGSKY),
	BLOGSKY_SIDE_PAGE(1, WeblogItemType.SIDE_PAGE, SupportedProvider.BLOGSKY),
	BLOGSKY_DAILY_LINK(1, WeblogItemType.DAILY_LINK, SupportedProvider.BLOGSKY),
	BLOGSKY_BLOG_LINK(1, WeblogItemType.BLOG_LINK, SupportedProvider.BLOGSKY),
	
	
	WORDPRESS_PROXY_POST(1, WeblogItemType.PROXY_POST, SupportedProvider.WORDPRESS),
	WORDPRESS_PROXY_SIDE_PAGE(1, WeblogItemType.PROXY_SIDE_PAGE, SupportedProvider.WORDPRESS),
	WORDPRESS_COMMENT(1, WeblogItemType.COMMENT, SupportedProvider.WORDPRESS),
	WORDPRESS_POST(1, WeblogItemType.POST, SupportedProvider.WORDPRESS),
	WORDPRESS_SIDE_PAGE(1, WeblogItemType.SIDE_PAGE, SupportedProvider.WORDPRESS),
	WORDPRESS_DAILY_LINK(1, WeblogItemType.DAILY_LINK, SupportedProvider.WORDPRESS),
	WORDPRESS_BLOG_LINK(1, WeblogItemType.BLOG_LINK, SupportedProvider.WORDPRESS),	
	
	BLOGGER_PROXY_POST(1, WeblogItemType.PROXY_POST, SupportedProvider.BLOGGER),
	BLOGGER_PROXY_SIDE_PAGE(1, WeblogItemType.PROXY_SIDE_PAGE, SupportedProvider.BLOGGER),
	BLOGGER_COMMENT(1, WeblogItemType.COMMENT, SupportedProvider.BLOGGER),
	BLOGGER_POST(1, WeblogItemType.POST, SupportedProvider.BLOGGER),
	BLOGGER_SIDE_PAGE(1, WeblogItemType.SIDE_PAGE, SupportedProvider.BLOGGER),
	BLOGGER_DAILY_LINK(1, WeblogItemType.DAILY_LINK, SupportedProvider.BLOGGER),
	BLOGGER_BLOG_LINK(1, WeblogItemType.BLOG_LINK, SupportedProvider.BLOGGER),
	
	/**
	 * This provider has entries for only POST and COMMENT, so fromValues returns null for its
	 * other item types. The BLOG provider has no entries at all.
	 */
	MOVABLETYPE_POST(1, WeblogItemType.POST,SupportedProvider.MOVABLETYPE),
	MOVABLETYPE_COMMENT(1, WeblogItemType.COMMENT,SupportedProvider.MOVABLETYPE);
	
	private final int version;
	private final WeblogItemType itemType;
	private final SupportedProvider provider; 
	/**
	 * All three values are fixed per constant, and nothing changes them after construction.
	 */
	private ExtractorVersion(int version, WeblogItemType itemType,SupportedProvider provider) {
		this.version = version;
		this.itemType = itemType;
		this.provider = provider;
	}
	
	public SupportedProvider getProvider(){
		return provider;
	}
	
	public WeblogItemType getItemType() {
		return itemType;
	}

	public int getVersion() {
		return version;
	}
	
	/**
	 * The scan runs in declaration order, and the shown constants contain each pairing of provider
	 * and type at most once. For example, BLOGFA with PROXY_POST has no entry, so the result is
	 * null. Enum identity makes the == comparisons exact.
	 */
	public static ExtractorVersion fromValues(SupportedProvider provider,WeblogItemType type){
		for (ExtractorVersion v : ExtractorVersion.values()) {
			if(v.getProvider() == provider && v.getItemType() == type)
				return v;
		}
		return null;
	}
	
}
