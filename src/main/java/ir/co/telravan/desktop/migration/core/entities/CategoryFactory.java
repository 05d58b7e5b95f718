/*
 * Supplies plain new Category objects to Blog when it rebuilds category lists from maps.
 */
package ir.co.telravan.desktop.migration.core.entities;

class CategoryFactory implements Factory<Category> {

    final Blog blog;

    CategoryFactory(Blog blog) {
        this.blog = blog;
    }

    @Override
    public Category create() {
        return new Category();
    }
}
