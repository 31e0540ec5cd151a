/*
 * Extends ObjectModel with a parent link and a child array so objects can form a tree.
 */
package com.renmeno.ansirbac;

public interface HierarchyObjectModel extends ObjectModel {
	public ObjectModel getParent();
	public ObjectModel[] getChildren();
	public void setParent(ObjectModel parent);
	public void setChildren(ObjectModel[] children);
	public boolean equals(Object other);
}
