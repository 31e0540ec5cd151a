package com.renmeno.ansirbac;

import com.renmeno.ansirbac.dat.Configure;

import java.io.Serializable;

/**
 * <p>
 * <code>Permission</code>
 * </p>
 * Permission_Assignment 테이블에 대응되는 자료구조.
 * Role Permission을 나타낸다.
 * <li>getObject() - 자원 객체
 * <li>getOperation() - 수행 연산
 * 을 가진다.
 * equals 와 hashCode 는 자원 객체 값에 의존한다.
 */
public class Permission implements Serializable
{
	private ObjectModel object;
	private String strObject;
	private String operation;
	private boolean negative;

	private boolean access;
	/**
	 * Fixed by the constructor. The String constructors fill strObject, and the ObjectModel
	 * constructors fill object; the other field stays null.
	 */
	private boolean isStrObject = false;
	

	/**
	 * Construct Permission of Basic RBAC.
	 * 
	 * @param object
	 *      is the ObjectModel that role can access
	 * @param operation
	 *      Operation for executing the object
	 */
	public Permission(ObjectModel object, String operation, boolean negative)
	{
		this.object = object;
		this.operation = operation;
		this.negative = negative;
	}

	public Permission(ObjectModel object, String operation)
	{
		this.object = object;
		this.operation = operation;
		this.negative = false;
	}
	
	public Permission(String object, String operation)
	{
		this.strObject = object;
		this.operation = operation;
		this.negative = false;
		this.isStrObject = true;
	}
	
	public Permission(String object, String operation, boolean negative)
	{
		this.strObject = object;
		this.operation = operation;
		this.negative = negative;
		this.isStrObject = true;
	}

	/**
	 * Method getObject.
	 * @return ObjectModel
	 */
	public ObjectModel getObject()
	{
		return object;
	}
	
	public String getStrObject()
	{
		return strObject;
	}

	/**
	 * Method getOperation.
	 * @return String
	 */
	public String getOperation()
	{
		return operation;
	}

	public void setAccess(boolean access)
	{
		this.access = access;
	}

	public boolean isAccessable()
	{
		return access;
	}
	
	public boolean isNegative()
	{
		return negative;
	}
	
	public boolean isStrObject()
	{
		return isStrObject;
	}
	
	public String toString()
	{
		//Operation타입을 포함하여 저장하여야 한다.
		String divisor = Configure.getDelimiter();
		String result;
		
		// String form is "obj:oper" and model form is "data:className:oper", taking ":" as the
		// delimiter, e.g. "A:read[negative]". The model form needs a non-null object.
		if(isStrObject)
		{
			result = new StringBuffer()
			.append(strObject)
			.append(divisor)
			.append(new Operation(operation, negative).toString())
			.toString();
		}
		else
		{
			result = new StringBuffer()
				.append(object.getData())
				.append(divisor).append(object.getClass().getName())
				.append(divisor).append(new Operation(operation, negative).toString()).toString();
		}
		
		return result;
	}

	public int hashCode()
	{
		if(isStrObject)
		{
			// For strObject "a" (hash 97) and operation "r" (hash 114): 97*23 + 114*31 = 5765.
			return (strObject.hashCode()*23)+(operation.hashCode()*31);
		}
		else
		{
			if (object != null)
			{
				return object.getData().hashCode();
			}
			// With no model, this falls back to the identity hash.
			return super.hashCode();
		}
	}

	public boolean equals(Object other)
	{
		if (other == null || other instanceof Permission == false)
		{
			return false;
		}
		Permission p = (Permission)other;

		if (operation.equals(p.operation) == false || negative != p.negative)
		{
			return false;
		}
		
		// A string-mode and a model-mode permission are never equal, because the other side's
		// field for this mode is null.
		if(isStrObject)
		{
			if (strObject == null || p.strObject == null)
			{
				return false;
			}
			return strObject.compareTo(p.strObject) == 0;
		}
		else
		{
			if (object == null || p.object == null)
			{
				return false;
			}
			// Models are compared by their toString() output, not by getID().
			return object.toString().equals(p.object.toString());
		}
	}
}
