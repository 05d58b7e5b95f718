/*
 * Models a link entry with a title, address, description, optional publish date, a daily flag and
 * an optional link category. It extends the Entity map with these fields. The category is stored
 * only as its internal id and is resolved back through the owning Blog's link categories on read,
 * so those must already be loaded. The daily flag is stored as a string.
 */
package ir.co.telravan.desktop.migration.core.entities;

import java.util.Map;

import ir.co.telravan.desktop.migration.core.util.date.PersianDate;

public class Link extends Entity {

    private static final String KEY_TITLE = "title";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_PUBLISH_DATE = "publishDate";
    private static final String KEY_IS_DAILY = "isDaily";
    private static final String KEY_CATEGORY = "category";

    private String title = "";
    private String address = "";
    private String description = "";
    private PersianDate publishDate = null;
    private Category category;
    private boolean isDaily = false;

    /**
     * The owning blog, used to look up categories by id.
     */
    private final Blog blog;

    public Link(Blog blog) {
        this.blog = blog;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put(KEY_TITLE, getTitle());
        map.put(KEY_ADDRESS, getAddress());
        map.put(KEY_DESCRIPTION, getDescription());
        map.put(KEY_IS_DAILY, isDaily() + "");
        map.put(KEY_PUBLISH_DATE, getPublishDate() == null ? null : getPublishDate().toMap());
        // Only the category's internal id is stored, or null when the link has none.
        map.put(KEY_CATEGORY, category == null ? null : category.getInternalId());
        return map;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromMap(Map<String, Object> map) {
        super.fromMap(map);
        setTitle((String) map.get(KEY_TITLE));
        setAddress((String) map.get(KEY_ADDRESS));
        setDescription((String) map.get(KEY_DESCRIPTION));
        setPublishDate((Map<String, Object>) map.get(KEY_PUBLISH_DATE));
        // The daily flag is read through toString, so both the string written by toMap and a
        // Boolean are accepted; a missing key leaves the flag unchanged.
        setDaily(map.get(KEY_IS_DAILY));
        String categoryId = (String) map.get(KEY_CATEGORY);
        // Without a stored id the category stays as it was. An id not found among the blog's link
        // categories sets the category to null.
        if (categoryId != null) {
            setCategoryById(categoryId);
        }
    }

    private void setDaily(Object daily) {
        if (daily != null) {
            setDaily(Boolean.parseBoolean(daily.toString()));
        }
    }

    /**
     * Looks the id up among the owning blog's top-level link categories only.
     */
    void setCategoryById(String id) {
        setCategory(getBlog().findLinkCategory(id));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PersianDate getPublishDate() {
        return publishDate;
    }

    /**
     * Null clears the date; otherwise the map is parsed into a PersianDate.
     */
    public void setPublishDate(Map<String, Object> map) {
        if (map == null) {
            publishDate = null;
        }
        else {
            setPublishDate(new PersianDate(map));
        }
    }

    public boolean isDaily() {
        return isDaily;
    }

    public void setDaily(boolean daily) {
        isDaily = daily;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setPublishDate(PersianDate publishDate) {
        this.publishDate = publishDate;
    }

    public Blog getBlog() {
        return blog;
    }
}
