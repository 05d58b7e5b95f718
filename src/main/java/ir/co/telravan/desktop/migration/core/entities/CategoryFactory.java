package ir.co.telravan.desktop.migration.core.entities;

/**
 * Creates blank categories for Blog.fromMap; the blog isn't passed on.
 */
class CategoryFactory implements Factory<Category2> {

    final Blog blog;

    CategoryFactory(Blog blog) {
        this.blog = blog;
    }

    @Override
    public Category2 create() {
        return new Category2();
    }
}
