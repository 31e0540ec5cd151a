/*
 * Represents a named session with a list of active Role objects, plus a form string and a
 * priority. getRoles returns the field itself, so callers who change that list change the session.
 */
package com.renmeno.ansirbac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Session implements Serializable {
	protected String session = null;

	/**
	 * ArrayList keeps duplicates, and addRole does not check for them.
	 */
	protected Collection roles = new ArrayList();

	private String form = null;

	private int priority = 0;

	public Session(String session) {
		super();
		this.session = session;
	}

	public void addRole(Role role) {
		roles.add(role);
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getForm() {
		return form;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getName() {
		return session;
	}

	public Collection getRoles() {
		return roles;
	}

	/**
	 * A linear scan matching on roleId; a null argument throws NullPointerException from
	 * compareTo.
	 */
	public boolean hasThisRole(String roleId) {
		Role role = null;
		Iterator iterator = roles.iterator();
		while (iterator.hasNext()) {
			role = (Role) iterator.next();
			if (role.roleId.compareTo(roleId) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For example, session "s1" holding Role("r1","admin") prints "s1[r1[admin,]]".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(session);
		sb.append(roles);
		return sb.toString();
	}

	/**
	 * Requires the same name and that each role list contains all of the other, so order and
	 * repeats are ignored: [A,A,B] equals [B,A]. hashCode uses the name alone, which stays
	 * consistent with this.
	 */
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof Session) {
				Session compared = (Session) o;
				return (session.equals(((Session) o).session)
						&& roles.containsAll(compared.roles) && compared.roles
						.containsAll(roles));
			}
		}
		return false;
	}

	public int hashCode() {
		return session.hashCode();
	}

}
