/*
 * Declares session and access-check operations: creating and deleting sessions, adding and
 * dropping active roles, attaching a condition as a Form or a String, and checks that answer one
 * object and operation with a boolean or a Collection of permissions with a Map.
 */
package com.renmeno.ansirbac;

import com.renmeno.ansirbac.condition.Form;

import java.util.Collection;
import java.util.Map;

public interface SupportFunction {

	public int createSession(String userName, String sessionId,
			Collection activeRole);

	public int makeConditionofSession(String sessionName, Form form);

	public int makeConditionofSession(String sessionName, String condition);

	public int deleteSession(String sessionName);

	public int addActiveRole(String sessionName, String userName,
			String roleString);

	public int dropActiveRole(String sessionName, String userName,
			String roleString);

	public boolean checkAccess(Session session, ObjectModel key,
			String operation);

	public boolean checkAccess(Session session, String key, String operation);

	/**
	 * The checkAcces overloads, spelled with one s, take a session id String plus a long type and
	 * Map args, which sets them apart from the checkAccess overloads that take a Session.
	 */
	public boolean checkAcces(String sessionId, long type, Map args,
			String object, String operationId);

	public boolean checkAcces(String sessionId, long type, Map args,
			ObjectModel objectName, String operationId);

	public Map checkAcces(String sessionId, long type, Map args,
			Collection perms, boolean adminCheck);

	public Map checkAccess(Session session, Collection perms,
			boolean adminCheck);

	public int clearinvalidBundle(long type, Map arg);

	public LogWrapper getLogger();

	public void setLogger(LogWrapper logger);
}
