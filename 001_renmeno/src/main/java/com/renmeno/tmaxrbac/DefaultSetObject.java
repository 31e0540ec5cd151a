/*
 * Models an object that may hold a list of member objects and a link to a master, on top of
 * SimpleObjectModel's fields. encode writes its own fields followed by each element's encoding,
 * and decode reads its own fields and then takes elements off the remainder one at a time. equals
 * compares classification and id, and implies compares classification and data; neither looks at
 * the elements or the master.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.SetObjectModel;
import com.renmeno.ansirbac.SimpleObjectModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

public class DefaultSetObject extends SimpleObjectModel implements
		SetObjectModel {

	private SetObjectModel master;
	/**
	 * Stays null until the first element is added or decoded, so getElements can return null.
	 */
	private List elements;

	public DefaultSetObject() {
		super(null, null, null);
	}

	public DefaultSetObject(String subType, String data) {
		super(subType, data, data, data);
	}

	public DefaultSetObject(String subType, String id, String exp, String data) {
		super(subType, id, exp, data);
	}

	public DefaultSetObject(String subType, String id, String exp,
			String data, SetObjectModel master) {
		super(subType, id, exp, data);
		this.master = master;
	}

	private static boolean _equals(ObjectModel om1, ObjectModel om2,
			boolean content) {
		if (om1 == null || om2 == null)
			return false;
		if (!om1.getClassification().equals(om2.getClassification()))
			return false;
		return ((content && om1.getData().equals(om2.getData())) || (!content && om1
				.getID().equals(om2.getID())));
	}

	private static boolean equals(ObjectModel dom1, ObjectModel dom2,
			boolean content) {
		if (!_equals(dom1, dom2, content))
			return false;
		return true;
	}

	public boolean implies(ObjectModel om) {
		if (om == null || !(om instanceof DefaultSetObject))
			return false;

		if (!equals(this, om, true))
			return false;
		return true;
	}

	// encode...the encoded string includes the encoded strings of its elements
	public String encode(Log logger) {
		StringBuffer sb = super._encode(logger);
		if (elements != null) {
			for (int i = elements.size() - 1; i >= 0; i--) {
				ObjectModel om = (ObjectModel) elements.get(i);
				sb.append(om.encode(logger));
			}
		}
		return sb.toString();
	}

	/**
	 * Each element is read with _decode, so only its own SimpleObjectModel fields are consumed.
	 * The loop stops when nothing remains. Decoded elements are appended to any list that already
	 * exists.
	 */
	public void decode(String encoded, Log logger) {
		String remain = super._decode(encoded, logger);

		boolean flag = (remain.length() > 0);
		while (flag) {
			if (elements == null)
				elements = new ArrayList();
			DefaultSetObject dso = new DefaultSetObject();
			remain = dso._decode(remain, logger);
			flag = (remain.length() > 0);
			elements.add(dso);
		}
	}

	public List getElements() {
		return elements;
	}

	public void setElement(SetObjectModel element) {
		if (elements == null)
			elements = new ArrayList();
		elements.add(element);
	}

	public void setMaster(SetObjectModel master) {
		this.master = master;
	}

	public SetObjectModel getMaster() {
		return master;
	}

	/**
	 * Accepts any SetObjectModel, not only a DefaultSetObject, and compares only classification
	 * and id.
	 */
	public boolean equals(Object o) {
		if (o == null || !(o instanceof SetObjectModel))
			return false;
		return equals(this, (SetObjectModel) o, false);
	}

	public int hashCode() {
		return subtype.hashCode() + id.hashCode();
	}

	public String toString() {
		return encode(new SimpleLog(getClass().getName()));
	}

}
