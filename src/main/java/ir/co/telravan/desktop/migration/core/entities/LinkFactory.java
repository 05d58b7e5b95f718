/*
 * Creates Links bound to the given blog, so they can resolve their categories through it.
 */
package ir.co.telravan.desktop.migration.core.entities;

class LinkFactory implements Factory<Link> {

    final Blog blog;

    LinkFactory(Blog blog) {
        this.blog = blog;
    }

    @Override
    public Link create() {
        return new Link(blog);
    }
}
