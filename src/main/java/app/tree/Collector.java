/*
 * Declares one accessor, getItems, returning a raw, untyped Set.
 */
package app.tree;

import java.util.Set;

public interface Collector {
    Set getItems();
}
