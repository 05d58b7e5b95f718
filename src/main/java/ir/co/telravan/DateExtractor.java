/*
 * Learns from sample pages where post dates and times sit in a site's markup, then reads each
 * post's date from that spot. addPage walks a page's DOM, gives each text node the best match
 * score of the date and time parsers, and adds it to a per-xpath total; it also records a post
 * number taken from the URL. finishTraining turns those totals into one date xpath and one time
 * xpath and sorts the post numbers, so it must run before extractDate. extractDate evaluates the
 * xpaths beside a post, falls back to a page-wide search, and fills a missing time from the post
 * number's rank.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.util.date.DateUtils;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.simorq.nlp.api.PersianCharUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DateExtractor {
    private static final Logger logger = LoggerFactory.getLogger(DateExtractor.class);

    /**
     * The parsers are static and shared by every instance; in both training and extraction, text
     * goes through normalizer before it reaches them.
     */
    private static PersianDateParser dateParser = new PersianDateParser();
    private static TimeParser timeParser = new TimeParser();

    private XPathExpression dateXPath;
    private XPathExpression timeXPath;

    /**
     * Xpaths picked by bestXPath; collectMatchedXPaths hands them out only after a date was read
     * through dateXPath.
     */
    private Set<String> matchedXPaths = new HashSet<String>();

    /**
     * Summed best-match scores per xpath across all training pages; finishTraining adds date
     * totals into the time map.
     */
    private Map<String, Float> dateScores = new HashMap<String, Float>();
    private Map<String, Float> timeScores = new HashMap<String, Float>();

    /**
     * Needs one non-digit after "/post": "/post/123" and "/post-123" give 123, while "/post123"
     * does not match.
     */
    private Pattern postIdPattern = Pattern.compile("/post[^\\d](\\d+)");

    /**
     * Post numbers of the training pages, 0 where the URL has none; finishTraining sorts them for
     * the rank count in extractDate.
     */
    private List<Integer> postIds = new ArrayList<Integer>();

    private boolean dateFound;

    public void addPage(URL url, Node body) {
        scoreNode(body);
        postIds.add(extractPostId(url));
    }

    /**
     * Returns 0 when the path has no match; a digit run beyond int range makes parseInt throw
     * NumberFormatException.
     */
    private int extractPostId(URL url) {
        Matcher matcher = postIdPattern.matcher(url.getPath());
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        }
        return 0;
    }

    private static PersianCharUtils normalizer = new CharMapper();

    /**
     * Depth-first walk: only text nodes are scored, and every other node just recurses into its
     * children.
     */
    private void scoreNode(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE) {
            scoreText(node, dateParser, dateScores);
            scoreText(node, timeParser, timeScores);
        } else {
            NodeList children = node.getChildNodes();
            if (children != null) {
                for (int i = 0; i < children.getLength(); ++i) {
                    scoreNode(children.item(i));
                }
            }
        }
    }

    /**
     * A text node scores the highest single match score among its matches, not their sum; text
     * with no match adds nothing.
     */
    private void scoreText(Node node, AbstractDateParser parser, Map<String, Float> scores) {
        Matcher matcher = parser.matcher(normalizer.normalize(node.getNodeValue()));
        float score = 0;
        while (matcher.find()) {
            float matchScore = parser.matchScore(matcher);
            if (matchScore > score) {
                score = matchScore;
            }
        }
        if (score > 0) {
            int textLen = node.getTextContent().length();
            // The allowed extra text shrinks 128, 64, 42 and is measured from the original text's
            // length. Example: 20 characters, parent 30 (< 148) and grandparent 70 (< 84) are
            // taken, a great-grandparent of 90 fails the limit of 62. Once a step fails, later
            // steps test the same parent with a smaller limit and fail too.
            for (int i = 0; i < 3; ++i) {
                if (node.getParentNode().getTextContent().length() < textLen + 128/(i+1)) {
                    // If parent node has a small text, similar to node, then score the parent.
                    node = node.getParentNode();
                }
            }
            // The chosen node's xpath is the key, so the same position on different pages adds up.
            String xpath = XPathBuilder.getXPath(node);
            Float oldScore = scores.get(xpath);
            if (oldScore == null) {
                oldScore = score;
            } else {
                oldScore += score;
            }
            scores.put(xpath, oldScore);
        }
    }

    /**
     * The date xpath is picked first. Then each time-scored xpath that also scored dates gets that
     * date total added, which favours a time found where the date is; xpaths with only date scores
     * are not added to the time map.
     */
    public void finishTraining() {
        dateXPath = bestXPath(dateScores);
        for (Map.Entry<String, Float> e : dateScores.entrySet()) {
            Float timeScore = timeScores.get(e.getKey());
            if (timeScore != null) {
                timeScores.put(e.getKey(), timeScore + e.getValue());
            }
        }
        timeXPath = bestXPath(timeScores);
        Collections.sort(postIds);
    }

    /**
     * Takes the top xpath only if it holds at least half of all score: totals 6, 3, 1 give 0.6 and
     * a winner, while 4, 3, 3 give 0.4 and null. An empty map also gives null, and a winner is
     * added to matchedXPaths.
     */
    private XPathExpression bestXPath(Map<String, Float> scores) {
        Map.Entry<String, Float> maxScore = scores.entrySet().stream().max((x,y)-> Float.compare(x.getValue(), y.getValue())).orElse(null);
        if (maxScore != null) {
            double sum = scores.values().stream().mapToDouble(x -> x).sum();
            if (maxScore.getValue() / sum >= 0.5) {
                matchedXPaths.add(maxScore.getKey());
                return compileXPath(maxScore.getKey());
            }
        }
        return null;
    }

    /**
     * Blank strings, and expressions that fail to compile, give null; a compile failure is also
     * logged as a warning.
     */
    private XPathExpression compileXPath(String xpathStr) {
        if (StringUtils.isBlank(xpathStr)) {
            return null;
        }
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            return xpath.compile(xpathStr);
        } catch (XPathExpressionException e) {
            logger.warn("Error compiling xpathStr " + xpathStr, e);
            return null;
        }
    }

    /**
     * Reduces all keys to their longest common character prefix and drops a final "/":
     * "/html/body/div/a" and "/html/body/div/b" give "/html/body/div". An empty map leaves prefix
     * null, which compileXPath turns into null.
     */
    private XPathExpression commonXPath(Map<String, Float> scores) {
        String prefix = null;
        for (String key : scores.keySet()) {
            if (prefix == null) {
                prefix = key;
            } else {
                prefix = StringUtils.getCommonPrefix(new String[]{prefix, key});
            }
        }
        return compileXPath(StringUtils.removeEnd(prefix, "/"));
    }

    // extract date from xpath dateXPath applied on postNode or closest to page.
    public PersianDate extractDate(URL url, Node postNode, Node page) {
        int[] date = null;
        int[] time = null;
        // Reset on each call, so collectMatchedXPaths reflects only the latest extraction.
        dateFound = false;
        try {
            if (dateXPath != null) {
                // Both xpaths are evaluated from the post node's parent, not from the page root.
                Node dateNode = (Node) dateXPath.evaluate(postNode.getParentNode(), XPathConstants.NODE);
                if (dateNode != null) {
                    date = findDate(dateNode, dateParser);
                    if (date != null) {
                        dateFound = true;
                        // Time is looked up only when the date came from dateXPath; a date from
                        // the page fallback gets the rank-based time.
                        if (timeXPath != null) {
                            Node timeNode = (Node) timeXPath.evaluate(postNode.getParentNode(), XPathConstants.NODE);
                            if (timeNode != null) {
                                time = findDate(timeNode, timeParser);
                            }
                        }
                    }
                }
            }
            if (date == null) {
                // Fallback: the first date in document order anywhere in the page.
                date = findDate(page, dateParser);
            }
        } catch (Exception e) {
            logger.warn("Could not apply xpath " + dateXPath + " on " + postNode, e);
        }
        if (date == null) {
            // With no date found anywhere, a fixed default date is used.
            date = new int[] {1394, 1, 1};
        }
        if (time == null) {
            // Add some seconds to the date so we sort posts in the same date
            int postNumber = extractPostId(url);
            int rank;
            int hour, min, sec;
            for (rank = 0; rank < postIds.size() && postIds.get(rank) <= postNumber; ++rank);
            hour= rank / 3600;
            min= (rank % 3600) / 60;
            sec= rank % 60;
            time = new int[] {hour, min, sec};
        }
        // A year above 1900 is taken as Gregorian and converted in place to Persian; smaller years
        // are kept as they are.
        if (date[0] > 1900) {
            int[] persian = DateUtils.gregorianToPersian(date[0], date[1], date[2]);
            date[0] = persian[0];
            date[1] = persian[1];
            date[2] = persian[2];
        }
        return new PersianDate(date[0], date[1], date[2], time[0], time[1], time[2]);
    }

    // apply parser on node and return the first matching date in node.
    private int[] findDate(Node node, AbstractDateParser parser) {
        // Children are searched in order, and the first non-null parse wins.
        if (node.getNodeType() == Node.TEXT_NODE) {
            return parser.parse(normalizer.normalize(node.getNodeValue()));
        } else {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                int[] date = findDate(children.item(i), parser);
                if (date != null) {
                    return date;
                }
            }
        }
        return null;
    }

    // adds matchedXPaths when the last extraction found its date via dateXPath.
    public void collectMatchedXPaths(Set<String> xPaths) {
        if (dateFound) {
            xPaths.addAll(matchedXPaths);
        }
    }
}
