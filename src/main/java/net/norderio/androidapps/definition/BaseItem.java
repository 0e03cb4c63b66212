/*
 * Empty abstract base type with no members; Item extends it.
 */
package net.norderio.androidapps.definition;

public abstract class BaseItem {
}
