/*
 * Reads the comments of one post from the comments management page, whose address is built from
 * the post's extraction id. Each comment table body is turned into a Comment, reusing one already
 * on the post with the same id or adding a new one. Fields are read through fixed XPaths relative
 * to that body. Row 1 holds the name and date, row 2 the content and any author reply, and row 3
 * the website and email links plus the approve button or private label. Each field reader catches
 * its scraping exception, logs it and returns a fallback, so the other fields are still filled.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.date.PersianMonth;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.nlp.api.PersianCharUtils;

import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogfaCommentExtractor {

	private static final Logger log = LoggerFactory.getLogger(BlogfaCommentExtractor.class);

	/**
	 * Each match is one comment's tbody; the relative "/tr[...]" paths below start from that node.
	 */
	private static final String commentRowsXPath = "//table[@class='cmTable']/tbody";
	private static final String commentsUrlPrefix = "http://blogfa.com/Desktop/comments.aspx?postid=";
	/**
	 * The id attribute of the input named CC; extractCommentId drops its first character, so a
	 * value like "c57" yields "57".
	 */
	private static final String commentIdXPath = "//input[@name='CC']/@id";
	private static final String approveButtonXPath = "/tr[3]/td[3]/input";
	private static final String privateLabelXPath = "/tr[3]/td[3]/span";
	private static final String contentCellXPath = "/tr[2]/td";
	private static final String nameTextXPath = "/tr[1]/td[3]/text()";
	private static final String websiteHrefXPath = "/tr[3]/td[1]/a[1]/@href";
	private static final String emailHrefXPath = "/tr[3]/td[1]/a[2]/@href";
	private static final String dateTextXPath = "/tr[1]/td[2]/text()";
	private final HttpClient httpClient;
	private final HtmlCleaner htmlCleaner;
	private final MessageSink notifier;

	/**
	 * Normalizes the date pieces before Integer.parseInt reads them.
	 */
	private final PersianCharUtils textNormalizer = new CharMapper();

	public BlogfaCommentExtractor(final HttpClient httpClient, final Blog blog, final HtmlCleaner htmlCleaner,
			MessageSink notifier) {
		this.httpClient = httpClient;
		this.htmlCleaner = htmlCleaner;
		this.notifier = notifier;
	}

	/**
	 * The page address is the prefix plus the extraction id, e.g. id 42 gives
	 * "...comments.aspx?postid=42". A fetch failure propagates; a structure failure is only logged
	 * and ends extraction for this post.
	 */
	public void extractComments(final Post post, final TagNode node) throws NetworkException {
		notifier.print(ExtractorMessage.EXTRACT_COMMENT, "");
		final String url = commentsUrlPrefix + post.getExtractionId();
		try {
			final List<TagNode> commentNodes = HtmlScraper.selectAll(
					HttpFetcher.fetchTagNode(url, httpClient, 200, htmlCleaner), commentRowsXPath);
			for (final TagNode commentNode : commentNodes) {
				extractComment(post, commentNode);
			}
		} catch (final XPathException e) {
			log.error("Unknown Structure", e);
		}
	}

	private void extractComment(final Post post, final TagNode commentNode) {
		final String commentId = extractCommentId(commentNode);
		// Lookup by id makes a rerun update existing comments instead of adding duplicates.
		Comment comment = post.findCommentById(commentId);
		if (comment == null) {
			comment = new Comment(post);
			// Only new comments get an extraction id and version; existing ones keep theirs.
			comment.initExtraction(commentId, ExtractorVersion.BLOGFA_COMMENT.getVersion());
			post.getComments().add(comment);
		}
		comment.setAuthorEmail(extractEmail(commentNode));
		comment.setAuthorName(extractName(commentNode));
		comment.setPublishDate(extractDate(commentNode));
		comment.setAuthorWebSite(getWebsite(commentNode));

		comment.setPrivate(isPrivate(commentNode));
		comment.setVerified(isVerified(commentNode));
		extractContent(comment, commentNode);

	}

	/**
	 * Any input in row 3, cell 3 is an approve button, meaning the comment is unverified (false).
	 * No input gives true, and an XPath error also yields true.
	 */
	private boolean isVerified(final TagNode commentNode) {
		try {
			final Object[] approveButtons = commentNode.evaluateXPath(approveButtonXPath);
			if (approveButtons.length > 0) {
				return false;
			}
			return true;
		} catch (final XPatherException e) {
			log.error("Xpath error", e);
			return true;
		}
	}

	/**
	 * A span in row 3, cell 3 marks the comment as private; no span or an XPath error yields
	 * false.
	 */
	private boolean isPrivate(final TagNode commentNode) {
		try {
			final Object[] privateLabels = commentNode.evaluateXPath(privateLabelXPath);
			if (privateLabels.length <= 0) {
				return false;
			}
			return true;
		} catch (final XPatherException e) {
			log.error("Xpath error", e);
			return false;
		}
	}

	/**
	 * The first div child of the content cell holds the author's reply. Its inner div becomes
	 * authorReply, and the div is removed before the body is read, so the reply is not repeated in
	 * the body. On a structure failure the body is set to null.
	 */
	private void extractContent(final Comment comment, final TagNode commentNode) {
		String body = null;
		try {
			final TagNode contentCell = HtmlScraper.selectFirst(commentNode, contentCellXPath);
			TagNode replyCell = null;
			for (final TagNode node : contentCell.getChildTags()) {
				if (node.getName().equals("div")) {
					replyCell = node;
					break;
				}
			}
			if (replyCell != null) {
				final TagNode authorReplyNode = HtmlScraper.selectFirst(replyCell, "/div");
				comment.setAuthorReply(htmlCleaner.getInnerHtml(authorReplyNode));
				contentCell.removeChild(replyCell);
			}
			body = htmlCleaner.getInnerHtml(contentCell);
		} catch (final XPathException e) {
			log.error("Unknown Structure", e);
		}
		comment.setBody(body);
	}

	private String getWebsite(final TagNode commentNode) {
		try {
			// Strips "/@href" to test whether the anchor exists, so a comment without a website
			// yields "" before selectText is tried.
			final Object[] websiteNode = commentNode.evaluateXPath(websiteHrefXPath.replace("/@href", ""));
			if (websiteNode.length <= 0) {
				return "";
			}
			return HtmlScraper.selectText(commentNode, websiteHrefXPath);
		} catch (final XPathException e) {
			log.error("Unknown Structure", e);
			return "";
		} catch (final XPatherException e) {
			log.error("Xpath error", e);
			return "";
		}
	}

	private String extractName(final TagNode commentNode) {
		try {
			final String nameText = HtmlScraper.selectText(commentNode, nameTextXPath);
			// Removes the text up to and including the first colon, e.g. "label: x" splits to
			// "label" and returns " x" with its leading space kept.
			return nameText.replace(nameText.split(":")[0] + ":", "");
		} catch (final XPathException e) {
			log.error("Unknown Structure", e);
			return null;
		}
	}

	private String extractEmail(final TagNode commentNode) {
		try {
			final Object[] emailNode = commentNode.evaluateXPath(emailHrefXPath.replace("/@href", ""));
			if (emailNode.length <= 0) {
				return "";
			}
			final String emailValue = HtmlScraper.selectText(commentNode, emailHrefXPath);
			// The same prefix strip as for the name, e.g. "mailto:x" becomes "x".
			return emailValue.replace(emailValue.split(":")[0] + ":", "");
		} catch (final XPathException e) {
			log.error("Unknown Structure", e);
			return "";
		} catch (final XPatherException e) {
			log.error("Xpath error", e);
			return "";
		}
	}

	private String extractCommentId(final TagNode commentNode) {

		try {
			final String text = HtmlScraper.selectText(commentNode, commentIdXPath);
			return text.substring(1);
		} catch (final XPathException e) {
			log.error("Unknown Structure", e);
			return null;
		}

	}

	private PersianDate extractDate(final TagNode commentNode) {
		String text = null;
		try {
			// The text must contain at least two colons. The pieces after the first and second
			// colons are the hour and minute. The piece before is split on spaces: its
			// second-to-last token holds the month name followed by the year digits, and the token
			// before that holds the day.
			text = HtmlScraper.selectText(commentNode, dateTextXPath);
			final String[] parts = text.split(":");
			final String hours = textNormalizer.normalize(parts[1]);
			final String minutes = textNormalizer.normalize(parts[2]);
			final String[] datePart = parts[0].split(" ");
			final int count = datePart.length;
			final String rawYear = textNormalizer.normalize(datePart[count - 2]);
			final String rawDay = textNormalizer.normalize(datePart[count - 3]);
			// the month name precedes the year digits in the same token
			int pos = 0;
			// pos counts the leading characters above '9' as the month name, e.g. "abc1400" gives
			// pos 3, month "abc" and year "1400".
			for (int i = 0; i < rawYear.length(); i++) {
				if (rawYear.charAt(i) <= '9') {
					break;
				} else {
					pos++;
				}
			}
			final String year = rawYear.substring(pos);
			final String month = rawYear.substring(0, pos);

			final int currentYear = Integer.parseInt(year.trim());
			final int currentMonthNumeric = PersianMonth.getByFarsiString(month.trim()).getNumber();
			final int currentDay = Integer.parseInt(rawDay.trim());
			final int currentHour = Integer.parseInt(hours.trim());
			final int currentMinute = Integer.parseInt(minutes.trim());
			return new PersianDate(currentYear, currentMonthNumeric, currentDay, currentHour,
					currentMinute, 0);
		} catch (final Exception e) {
			log.error("Problem in extracting date from blogfa comment : " + text, e);
			// The fixed fallback date is stored for the comment, and the raw text is logged.
			return new PersianDate(1391, 1, 1);
		}

	}
}
