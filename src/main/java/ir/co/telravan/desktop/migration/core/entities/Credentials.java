/*
 * Holds the user name, password and blog name for one side of a migration, tied to a Blog. The
 * password is encrypted with CipherFacade when written to a map and decrypted when read. A failure
 * in either direction is logged: toMap then writes an empty password and fromMap keeps the
 * previous one. setBlogName depends on the owning blog's provider, which must be set first.
 */
package ir.co.telravan.desktop.migration.core.entities;

import ir.co.telravan.CipherFacade;

import java.util.HashMap;
import java.util.Map;

public class Credentials {

    private String userName;
    private String password;
    private String blogName;

    final Blog blog;

    /**
     * On a fresh object the getters return empty strings rather than null.
     */
    public Credentials(Blog blog) {
        this.blog = blog;
        this.userName = "";
        this.password = "";
        this.blogName = "";
    }

    public Credentials(Blog blog, String userName, String password, String blogName) {
        this.blog = blog;
        this.userName = userName;
        this.password = password;
        this.blogName = blogName;
    }

    public void fromMap(Map<String, Object> map) {
        // The blog name goes through setBlogName, so it may be reduced to a host as it is read.
        setBlogName((String) map.get("blogName"));
        setUserName((String) map.get("userName"));

        String password = (String) map.get("password");
        try {
            setPassword(CipherFacade.decrypt(password));
        } catch (Exception e) {
            Blog.LOGGER.error("Could not decrypt password", e);
        }
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        String encryptedPassword = "";
        try {
            encryptedPassword = CipherFacade.encrypt(getPassword());
        } catch (Exception e) {
            Blog.LOGGER.error("Could not encrypt password", e);
        }
        map.put("blogName", getBlogName());
        map.put("userName", getUserName());
        map.put("password", encryptedPassword);
        return map;
    }

    public String getBlogName() {
        return blogName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setBlogName(String blogName) {
        // WordPress and Blogger keep the name as given; other providers reduce it to the host part
        switch (blog.provider) {
            case WORDPRESS:
            case BLOGGER:
                break;
            default:
                blogName = Blog.extractBlogHost(blogName);
                break;
        }
        this.blogName = blogName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
