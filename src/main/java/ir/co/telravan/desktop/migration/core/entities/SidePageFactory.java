/*
 * Creates SidePages bound to the given blog for Blog's list loading from maps.
 */
package ir.co.telravan.desktop.migration.core.entities;

class SidePageFactory implements Factory<SidePage> {

    final Blog blog;

    SidePageFactory(Blog blog) {
        this.blog = blog;
    }

    @Override
    public SidePage create() {
        return new SidePage(blog);
    }
}
