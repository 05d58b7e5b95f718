/*
 * Holds one blog being migrated: its provider, a cache flag, source and target credentials, and
 * six entity lists (post and link categories, posts, side pages, blog links, daily links). toMap
 * flattens all of this into nested maps and lists, and fromMap rebuilds it. During that rebuild
 * each child is created through a factory bound to this blog, so children can look things up in
 * it. Load order matters: the provider is set before the credentials, and link categories before
 * links. The find methods scan the lists linearly, and the URL helpers derive source and target
 * addresses from the credentials' blog names.
 */
package ir.co.telravan.desktop.migration.core.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Blog extends Entity {

    final static Logger LOGGER = LoggerFactory.getLogger(Blog.class);

    private static final String KEY_BLOG_NAME = "blogName";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_POST_CATEGORY_LIST = "postCategoryList";
    private static final String KEY_LINK_CATEGORY_LIST = "linkCategoryList";
    private static final String KEY_BLOG_LINK_LIST = "blogLinkList";
    private static final String KEY_DAILY_LINK_LIST = "dailyLinkList";
    private static final String KEY_POST_LIST = "postList";
    private static final String KEY_SIDE_PAGE_LIST = "sidePageList";
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_TARGET_CREDENTIALS = "targetCredentials";
    private static final String KEY_SOURCE_CREDENTIALS = "sourceCredentials";
    private static final String KEY_USE_CACHE = "useCache";

    /**
     * Package-private so Credentials.setBlogName can read it directly; it decides whether a blog
     * name is reduced to a host.
     */
    SupportedProvider provider;

    private boolean useCache = false;

    private final List<Category> postCategories = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Category> linkCategories = new ArrayList<>();
    private final List<SidePage> sidePages = new ArrayList<>();
    private final List<Link> blogLinks = new ArrayList<>();
    private final List<Link> dailyLinks = new ArrayList<>();

    private Credentials sourceCredentials;
    private Credentials targetCredentials;

    /**
     * Both credential objects keep a reference to this blog, so their blog-name setter can consult
     * the current provider.
     */
    public Blog() {
        sourceCredentials = new Credentials(this);
        targetCredentials = new Credentials(this);
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();

        // The provider is written as its address string, or null when none is set; fromMap maps it
        // back with getProviderByAddress.
        String provider = null;
        if (getProvider() != null) {
            provider = getProvider().getAddress();
        }
        map.put(KEY_PROVIDER, provider);

        // Each list becomes a list of child maps in the list's own order, so positions survive a
        // round trip.
        putEntityList(postCategories, map, KEY_POST_CATEGORY_LIST);
        putEntityList(linkCategories, map, KEY_LINK_CATEGORY_LIST);
        putEntityList(posts, map, KEY_POST_LIST);
        putEntityList(sidePages, map, KEY_SIDE_PAGE_LIST);
        putEntityList(blogLinks, map, KEY_BLOG_LINK_LIST);
        putEntityList(dailyLinks, map, KEY_DAILY_LINK_LIST);

        Map sourceCredentialsMap = sourceCredentials.toMap();
        Map targetCredentialsMap = targetCredentials.toMap();

        map.put(KEY_SOURCE_CREDENTIALS, sourceCredentialsMap);
        map.put(KEY_TARGET_CREDENTIALS, targetCredentialsMap);
        // Written as the string "true" or "false" because fromMap casts the value to String and
        // reads it with Boolean.parseBoolean.
        map.put(KEY_USE_CACHE, useCache + "");

        return map;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromMap(Map<String, Object> map) {
        super.fromMap(map);
        String providerId = (String) map.get(KEY_PROVIDER);
        // Maps without this key leave useCache as it was, which is false on a fresh Blog.
        if (map.containsKey(KEY_USE_CACHE)) {
            useCache = Boolean.parseBoolean((String) map.get(KEY_USE_CACHE));
        }
        // The provider must be set before the credentials are read below, since
        // Credentials.setBlogName switches on it. A null or empty id leaves the provider
        // unchanged.
        if (providerId != null && !providerId.equals("")) {
            setProvider(SupportedProvider.getProviderByAddress(providerId));
        }
        // One factory of each kind is shared by the two lists that hold the same type; the
        // factories keep no per-list state.
        CategoryFactory categoryFactory = new CategoryFactory(this);
        LinkFactory linkFactory = new LinkFactory(this);

        loadList(postCategories, getMapList(map, KEY_POST_CATEGORY_LIST), categoryFactory);
        // Link categories are loaded before the daily and blog links because Link.fromMap turns
        // its stored category id into an object through findLinkCategory, which searches this
        // list.
        loadList(linkCategories, getMapList(map, KEY_LINK_CATEGORY_LIST), categoryFactory);
        loadList(posts, getMapList(map, KEY_POST_LIST), new PostFactory(this));
        loadList(sidePages, getMapList(map, KEY_SIDE_PAGE_LIST), new SidePageFactory(this));
        loadList(dailyLinks, getMapList(map, KEY_DAILY_LINK_LIST), linkFactory);
        loadList(blogLinks, getMapList(map, KEY_BLOG_LINK_LIST), linkFactory);

        Map sourceCredentialsMap = (Map) map.get(KEY_SOURCE_CREDENTIALS);
        Map targetCredentialsMap = (Map) map.get(KEY_TARGET_CREDENTIALS);

        sourceCredentials.fromMap(sourceCredentialsMap);
        targetCredentials.fromMap(targetCredentialsMap);
    }

    /**
     * Serializes each entity with its own toMap and stores the resulting list under the key,
     * replacing any earlier value there.
     */
    private static <T extends Entity> void putEntityList(
            List<T> entities, Map<String, Object> blogMap, String key) {
        List<Map<String, Object>> entityList = new ArrayList<>();
        for (T entity : entities) {
            entityList.add(entity.toMap());
        }
        blogMap.put(key, entityList);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> getMapList(Map<String, Object> map, String key) {
        return (List<Map<String, Object>>) map.get(key);
    }

    public String getSourceUrl() {
        String blogName = sourceCredentials.getBlogName();
        if (blogName.toLowerCase().startsWith("http://")) {
            return blogName;
        }
        else {
            return "http://" + blogName + "." + getProvider().getAddress();
        }
    }

    public String getTargetUrl() {
        String blogName = targetCredentials.getBlogName().toLowerCase();
        if (!blogName.startsWith("http://")) {
            blogName = "http://" + blogName;
        }
        if (!blogName.contains(".")) {
            blogName += ".blog.ir";
        }
        return blogName;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> void loadList(List<T> list, List<Map<String, Object>> maps, Factory<T> factory) {
        list.clear();
        for (Map<String, Object> map : maps) {
            T item = factory.create();
            item.fromMap(map);
            list.add(item);
        }
    }

    /**
     * Returns the first post whose internal id equals the argument; a null id returns null without
     * scanning.
     */
    public Post findPostByInternalId(String internalId) {
        if (internalId == null) {
            return null;
        }
        for (Post post : posts) {
            if (internalId.equals(post.getInternalId())) {
                return post;
            }
        }
        return null;
    }

    /**
     * Same scan as findPostByInternalId, but matched against the extraction id set by
     * initExtraction.
     */
    public Post findPostByKey(String postKey) {
        if (postKey == null) {
            return null;
        }
        for (Post post : posts) {
            if (postKey.equals(post.getExtractionId())) {
                return post;
            }
        }
        return null;
    }

    /**
     * Only the top-level link categories are checked; unlike findPostCategory, their children are
     * not searched.
     */
    public Category findLinkCategory(String categoryId) {
        if (categoryId == null) {
            return null;
        }
        for (Category category : linkCategories) {
            if (categoryId.equals(category.getInternalId())) {
                return category;
            }
        }
        return null;
    }

    /**
     * The null check sits here because the recursive helper calls equals on the id.
     */
    public Category findPostCategory(String categoryId) {
        if (categoryId == null) {
            return null;
        }
        return findCategoryByInternalId(categoryId, getPostCategories());
    }

    /**
     * Searches each category and then its subtree, since posts also point at child categories.
     */
    private static Category findCategoryByInternalId(String categoryId, List<Category> categories) {
        for (Category category : categories) {
            if (categoryId.equals(category.getInternalId())) {
                return category;
            }
            Category child = findCategoryByInternalId(categoryId, category.getChildren());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Searches depth-first by name: a top-level category is tested, then its whole subtree, before
     * the next sibling. With duplicate names the first match in this order wins, so a child of the
     * first root beats a later root with the same name.
     */
    public Category findCategoryByName(String categoryName) {
        if (categoryName == null) {
            return null;
        }
        for (Category category : getPostCategories()) {
            if (categoryName.equals(category.getName())) {
                return category;
            }
            Category findCategoryInTree = findCategoryInTree(categoryName, category);
            if (findCategoryInTree != null) {
                return findCategoryInTree;
            }
        }
        return null;
    }

    /**
     * Tests children only, since the caller has already tested the category itself.
     */
    private Category findCategoryInTree(String categoryName, Category category) {
        for (Category child : category.getChildren()) {
            if (categoryName.equals(child.getName())) {
                return child;
            }
            Category findCategoryInTree = findCategoryInTree(categoryName, child);
            if (findCategoryInTree != null) {
                return findCategoryInTree;
            }
        }
        return null;
    }

    /**
     * Blog links are searched before daily links, so an address present in both lists resolves to
     * the blog link.
     */
    public Link findLinkByAddress(String linkAddress) {
        if (linkAddress == null) {
            return null;
        }
        for (Link link : getBlogLinks()) {
            if (linkAddress.equals(link.getAddress())) {
                return link;
            }
        }
        for (Link link : getDailyLinks()) {
            if (linkAddress.equals(link.getAddress())) {
                return link;
            }
        }
        return null;
    }

    /**
     * Sums the comment counts of all posts; the result is zero when there are no posts.
     */
    public int countComments() {
        int r = 0;
        for (Post p : getPosts()) {
            r += p.getComments().size();
        }
        return r;
    }

    /**
     * Matches side pages by extraction id and returns the first match; null means no match or a
     * null argument.
     */
    public SidePage findSidePage(String extractionId) {
        if (extractionId == null) {
            return null;
        }
        for (SidePage sidePage : sidePages) {
            if (extractionId.equals(sidePage.getExtractionId())) {
                return sidePage;
            }
        }
        return null;
    }

    public List<Category> getPostCategories() {
        return postCategories;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public List<Category> getLinkCategories() {
        return linkCategories;
    }

    public List<SidePage> getSidePages() {
        return sidePages;
    }

    public List<Link> getBlogLinks() {
        return blogLinks;
    }

    public List<Link> getDailyLinks() {
        return dailyLinks;
    }

    /**
     * Returns the same list object as getSidePages.
     */
    public List<SidePage> getSidePageList() {
        return sidePages;
    }

    public SupportedProvider getProvider() {
        return provider;
    }

    public void setProvider(SupportedProvider provider) {
        this.provider = provider;
    }

    public Credentials getSourceCredentials() {
        return sourceCredentials;
    }

    public Credentials getTargetCredentials() {
        return targetCredentials;
    }

    /**
     * Matches each post's comments by internal id. The first post with a match wins.
     */
    public Comment findComment(String commentId) {
        for (Post p : getPosts()) {
            Comment comment = p.findCommentByInternalId(commentId);
            if (comment != null) {
                return comment;
            }
        }
        return null;
    }

    public static String extractBlogHost(String url) {
        // Collapsing each "//" to "/" is why the scheme prefixes are then removed as "http:/" and
        // "https:/".
        String host = url.replaceAll("//", "/");
        if (host.startsWith("http")) {
            host = host.replace("http:/", "").replace("https:/", "");
        }
        // If a dot remains in the host after removing ".blog.ir", the full host is kept, e.g.
        // "shop.myblog.blog.ir" stays whole.
        if (host.contains(".blog.ir")) {
            String blogName = host.replace(".blog.ir", "");
            // Only the part before the first slash is tested, so dots in a path do not count.
            if (blogName.split("/", 2)[0].contains(".")) {
                // user has blog.ir private domain
            }
            else {
                host = blogName;
            }
        }
        if (host.contains("/")) {
            host = host.split("/", 2)[0];
        }
        return host;
    }

    @Override
    public String toString() {
        return getSourceUrl() + " -> " + getTargetUrl();
    }
}
