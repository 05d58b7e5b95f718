/*
 * A resource whose isPresent is false; Manifest.diff uses it to stand for the missing side of a
 * change.
 */
package ir.co.telravan.desktop.updater.core.update;

class AbsentResource extends Resource {

  @Override
  public boolean isPresent() {
    return false;
  }
}
