/*
 * Creates Posts bound to the given blog for Blog's list loading.
 */
package ir.co.telravan.desktop.migration.core.entities;

class PostFactory implements Factory<Post> {

    final Blog blog;

    PostFactory(Blog blog) {
        this.blog = blog;
    }

    @Override
    public Post create() {
        return new Post(blog);
    }
}
