/*
 * Models an object in a chain of ancestors, with each link a DefaultHierarchyObject on top of
 * SimpleObjectModel's fields. generateSimpleInstance builds such a chain from a list of strings.
 * The equality checks walk two chains in step, comparing ids for equals and data for implies at
 * each level. encode appends the parent's encoding after its own, and decode uses whatever
 * SimpleObjectModel._decode leaves over to rebuild the parent recursively.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.HierarchyObjectModel;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.SimpleObjectModel;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

public class DefaultHierarchyObject extends SimpleObjectModel implements
		HierarchyObjectModel {

	/**
	 * Only the upward link is kept; getChildren returns null and setChildren throws.
	 */
	private HierarchyObjectModel parent;

	public DefaultHierarchyObject() {
		super(null, null, null);
	}

	public DefaultHierarchyObject(String subType, String data) {
		super(subType, data, data, data);
	}

	public DefaultHierarchyObject(String subType, String id, String exp,
			String data) {
		super(subType, id, exp, data);
	}

	public DefaultHierarchyObject(String subType, String id, String exp,
			String data, HierarchyObjectModel parent) {
		super(subType, id, exp, data);
		this.parent = parent;
	}

	/**
	 * The first element becomes the root, and each later element is made a child of the previous
	 * one; the deepest object is returned. For example, ["a","b","c"] gives c whose parent is b
	 * whose parent is a. A null or empty list gives null, and elements must be Strings.
	 */
	public static DefaultHierarchyObject generateSimpleInstance(
			List hierarchicalObjects, String subType) {
		if (hierarchicalObjects == null || hierarchicalObjects.size() == 0)
			return null;
		Iterator itr = hierarchicalObjects.iterator();

		String top = (String) itr.next();
		DefaultHierarchyObject parent = new DefaultHierarchyObject(subType, top);

		while (itr.hasNext()) {
			String next = (String) itr.next();
			DefaultHierarchyObject dho = new DefaultHierarchyObject(subType,
					next, next, next, parent);
			parent = dho;
		}
		return parent;
	}

	/**
	 * With content true, the two objects match on classification and data; with content false,
	 * they match on classification and id.
	 */
	private static boolean _equals(ObjectModel om1, ObjectModel om2,
			boolean content) {
		if (om1 == null || om2 == null)
			return false;
		if (!om1.getClassification().equals(om2.getClassification()))
			return false;
		return ((content && om1.getData().equals(om2.getData())) || (!content && om1
				.getID().equals(om2.getID())));
	}

	/**
	 * Walks both parent chains together, so the chains must match level by level and have the same
	 * length. When only one side runs out of parents, the recursion reaches _equals with a null
	 * and returns false.
	 */
	private static boolean equals(ObjectModel dom1, ObjectModel dom2,
			boolean content) {
		if (!_equals(dom1, dom2, content))
			return false;
		if (!((dom1 instanceof DefaultHierarchyObject) && (dom2 instanceof DefaultHierarchyObject)))
			return false;

		ObjectModel p1 = ((DefaultHierarchyObject) dom1).getParent();
		ObjectModel p2 = ((DefaultHierarchyObject) dom2).getParent();

		if (p1 == null && p2 == null)
			return true;

		return equals(p1, p2, content);
	}

	/**
	 * Implication means an identical data chain. For example, c under b under a implies another
	 * c/b/a with the same data, but not c under b alone.
	 */
	public boolean implies(ObjectModel om) {
		if (om == null || !(om instanceof DefaultHierarchyObject))
			return false;

		if (!equals(this, om, true))
			return false;
		return true;
	}

	// encode...the encoded string must include its parent encoded string
	public String encode(Log logger) {
		StringBuffer sb = super._encode(logger);
		if (parent != null)
			sb.append(parent.encode(logger));
		return sb.toString();
	}

	/**
	 * A non-empty remainder means a parent was encoded, so a fresh object decodes it, recursing up
	 * to the root.
	 */
	public void decode(String encoded, Log logger) {
		String _encoded = super._decode(encoded, logger);

		// If parent is existed...
		if (_encoded.length() > 0) {
			parent = new DefaultHierarchyObject();
			parent.decode(_encoded, logger);
		}
	}

	public ObjectModel getParent() {
		return parent;
	}

	public ObjectModel[] getChildren() {
		return null;
	}

	/**
	 * The cast requires a DefaultHierarchyObject; any other ObjectModel throws ClassCastException.
	 */
	public void setParent(ObjectModel parent) {
		this.parent = (DefaultHierarchyObject) parent;
	}

	public void setChildren(ObjectModel[] childrent) {
		throw new UnsupportedOperationException();
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof DefaultHierarchyObject))
			return false;
		return equals(this, (DefaultHierarchyObject) o, false);
	}

	/**
	 * Uses only this object's own subtype and id; the parent chain is not included.
	 */
	public int hashCode() {
		return subtype.hashCode() + id.hashCode();
	}

	public String toString() {
		return encode(new SimpleLog(getClass().getName()));
	}
}
