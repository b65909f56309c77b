package com.bridatro.acs.api.value.query;

/**
 * Traversal direction for axis queries. AxisResourceQuery compares it with ==, which works because
 * enum constants are single instances.
 */
public enum QueryAxis {
    /**
     * Immediate children of the focusing nodes.
     */
    child,
    /**
     * Direct parents of the focusing nodes.
     */
    parent,
    /**
     * All predecessors of the focusing nodes
     * (parent, parent of parent, ...)
     */
    ancestor,
    /**
     * All predecessors or the focusing nodes itself
     */
    ancestorOrSelf,
    /**
     * All successors of the focusing nodes
     * (child, child of child, ...)
     */
    descendant,
    /**
     * All successors or the focusing nodes itself
     */
    descendantOrSelf;
}
