/*
 * WeblogItemType lists the kinds of blog item. Combined with a provider, each kind selects at most
 * one ExtractorVersion entry.
 */
package ir.co.telravan.desktop.migration.core.entities;

public enum WeblogItemType {
	PROXY_POST,PROXY_SIDE_PAGE,POST,COMMENT,SIDE_PAGE,DAILY_LINK,BLOG_LINK
}
