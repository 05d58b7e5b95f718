/*
 * Declares an empty package-private class with no fields or methods.
 */
package ir.co.telravan.desktop.updater.core.update;

class Placeholder {

}
