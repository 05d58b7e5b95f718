/*
 * Models a comment on a post: privacy, proxy and verification flags, body, author details, a reply
 * reference, the owner's reply, and two Persian dates. toMap extends the Entity map with these
 * fields and fromMap reads them back. The key strings below are therefore the stored names, and
 * changing one makes previously saved maps unreadable for that field. isSameAs compares content
 * rather than identity.
 */
package ir.co.telravan.desktop.migration.core.entities;

import java.util.Map;

import ir.co.telravan.desktop.migration.core.util.date.PersianDate;

/**
 * A comment on one Post. It is stored as a flat map: Entity's keys come first, then the keys
 * below.
 */
public class Comment extends Entity {

    private static final String KEY_IS_PRIVATE = "isPrivate";
    private static final String KEY_IS_VERIFIED = "isVerified";
    private static final String KEY_IS_PROXY = "isProxy";
    private static final String KEY_BODY = "body";
    private static final String KEY_AUTHOR_EMAIL = "authorEmail";
    private static final String KEY_AUTHOR_NAME = "authorName";
    private static final String KEY_AUTHOR_WEB_SITE = "authorWebSite";
    private static final String KEY_AUTHOR_IP = "authorIp";
    private static final String KEY_PUBLISH_DATE = "publishDate";
    private static final String KEY_IN_REPLY_TO = "inReployTo";
    private static final String KEY_PROXY_ADDRESS = "proxyAddress";
    private static final String KEY_AUTHOR_REPLY = "authorReploy";
    private static final String KEY_AUTHOR_REPLY_DATE = "authorReployDate";

    /**
     * The owning post is fixed at construction and is not written by toMap, so whoever rebuilds a
     * comment must pass its post to the constructor.
     */
    private final Post post;

    private boolean isPrivate = false;
    private boolean isProxy = false;
    private boolean isVerified = false;
    /**
     * String fields start empty rather than null, and both dates start null, meaning not set.
     */
    private String body = "";
    private String authorEmail = "";
    private String authorName = "";
    private String authorWebSite = "";
    private String authorIp = "";
    private PersianDate publishDate;
    /**
     * Holds whatever text the map or caller supplies; it is not resolved to a Comment object here.
     */
    private String inReplyTo = "";
    private String proxyAddress = "";
    private String authorReply = "";
    private PersianDate authorReplyDate;

    public Comment(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // Flags are stored as Boolean objects, not as strings as in Link and Blog. fromMap unboxes
        // them with a cast, so these three keys must be present.
        map.put(KEY_IS_PRIVATE, isPrivate());
        map.put(KEY_IS_VERIFIED, isVerified());
        map.put(KEY_IS_PROXY, isProxy());
        map.put(KEY_BODY, getBody());
        map.put(KEY_AUTHOR_EMAIL, getAuthorEmail());
        map.put(KEY_AUTHOR_NAME, getAuthorName());
        map.put(KEY_AUTHOR_WEB_SITE, getAuthorWebSite());
        map.put(KEY_AUTHOR_IP, getAuthorIp());
        // Dates are stored as PersianDate maps, or null when unset.
        map.put(KEY_PUBLISH_DATE, getPublishDate() == null ? null : getPublishDate().toMap());
        map.put(KEY_IN_REPLY_TO, getInReplyTo());
        map.put(KEY_PROXY_ADDRESS, getProxyAddress());
        map.put(KEY_AUTHOR_REPLY, getAuthorReply());
        map.put(KEY_AUTHOR_REPLY_DATE, getAuthorReplyDate() == null ? null : getAuthorReplyDate().toMap());
        return map;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromMap(Map<String, Object> map) {
        super.fromMap(map);
        setPrivate((boolean) map.get(KEY_IS_PRIVATE));
        setVerified((boolean) map.get(KEY_IS_VERIFIED));
        setProxy((boolean) map.get(KEY_IS_PROXY));
        setBody((String) map.get(KEY_BODY));
        setAuthorEmail((String) map.get(KEY_AUTHOR_EMAIL));
        setAuthorName((String) map.get(KEY_AUTHOR_NAME));
        setAuthorWebSite((String) map.get(KEY_AUTHOR_WEB_SITE));
        setAuthorIp((String) map.get(KEY_AUTHOR_IP));
        // The publish date goes through Entity.toDate. It therefore accepts a PersianDate map, a
        // Calendar, or epoch millis as a Long, Integer or String; 0 or -1 millis give null.
        setPublishDate(map.get(KEY_PUBLISH_DATE));
        setInReplyTo((String) map.get(KEY_IN_REPLY_TO));
        setProxyAddress((String) map.get(KEY_PROXY_ADDRESS));
        setAuthorReply((String) map.get(KEY_AUTHOR_REPLY));
        // The author reply date is accepted only as a PersianDate map or null, unlike the publish
        // date.
        setAuthorReplyDate((Map<String, Object>) map.get(KEY_AUTHOR_REPLY_DATE));
    }

    /**
     * Private overload for the raw map value; it converts first and then calls the public
     * PersianDate setter.
     */
    private void setPublishDate(Object publishDate) {
        setPublishDate(toDate(publishDate));
    }

    /**
     * Null clears the reply date; any other map is parsed by the PersianDate map constructor.
     */
    private void setAuthorReplyDate(Map<String, Object> map) {
        if (map != null) {
            setAuthorReplyDate(new PersianDate(map));
        } else {
            authorReplyDate = null;
        }
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public boolean isProxy() {
        return isProxy;
    }

    public void setProxy(boolean proxy) {
        isProxy = proxy;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAuthorEmail() {
        return authorEmail;
    }

    public void setAuthorEmail(String authorEmail) {
        this.authorEmail = authorEmail;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorWebSite() {
        return authorWebSite;
    }

    public void setAuthorWebSite(String authorWebSite) {
        this.authorWebSite = authorWebSite;
    }

    public String getAuthorIp() {
        return authorIp;
    }

    public void setAuthorIp(String authorIp) {
        this.authorIp = authorIp;
    }

    public PersianDate getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(PersianDate publishDate) {
        this.publishDate = publishDate;
    }

    public String getInReplyTo() {
        return inReplyTo;
    }

    public void setInReplyTo(String inReplyTo) {
        this.inReplyTo = inReplyTo;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    public String getAuthorReply() {
        return authorReply;
    }

    public void setAuthorReply(String authorReply) {
        this.authorReply = authorReply;
    }

    public PersianDate getAuthorReplyDate() {
        return authorReplyDate;
    }

    public void setAuthorReplyDate(PersianDate authorReplyDate) {
        this.authorReplyDate = authorReplyDate;
    }

    /**
     * Returns true when both comments hold equal flags, texts and dates; other must not be null.
     * Entity identifiers, versions and the owning post are not compared, so two comments with
     * different internal ids can still match.
     */
    public boolean isSameAs(Comment other) {
        return isPrivate() == other.isPrivate()
                && isProxy() == other.isProxy()
                && isVerified() == other.isVerified()
                && valuesEqual(getAuthorEmail(), other.getAuthorEmail())
                && valuesEqual(getAuthorIp(), other.getAuthorIp())
                && valuesEqual(getAuthorName(), other.getAuthorName())
                && valuesEqual(getAuthorReply(), other.getAuthorReply())
                && valuesEqual(getAuthorReplyDate(), other.getAuthorReplyDate())
                && valuesEqual(getAuthorWebSite(), other.getAuthorWebSite())
                && valuesEqual(getBody(), other.getBody())
                && valuesEqual(getInReplyTo(), other.getInReplyTo())
                && valuesEqual(getProxyAddress(), other.getProxyAddress())
                && valuesEqual(getInReplyTo(), other.getInReplyTo())
                && valuesEqual(getPublishDate(), other.getPublishDate());
    }

    /**
     * Null-safe equality: null equals only null; otherwise the first value's equals decides.
     */
    private static boolean valuesEqual(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        }
        return o1.equals(o2);
    }
}
