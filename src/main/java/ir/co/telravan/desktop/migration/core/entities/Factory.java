/*
 * Creates an empty entity that the caller then fills through fromMap.
 */
package ir.co.telravan.desktop.migration.core.entities;

interface Factory<T extends Entity> {
    T create();
}
