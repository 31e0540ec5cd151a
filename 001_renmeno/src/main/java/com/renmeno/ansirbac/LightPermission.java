package com.renmeno.ansirbac;

import com.renmeno.ansirbac.dat.Configure;

import java.io.Serializable;

/**
 * <p>
 * <code>LightPermission</code>
 * </p>
 * Permission_Assignment 테이블에 대응되는 자료구조.
 * Role Permission을 나타낸다.
 * <li>getObject() - 자원 객체
 * <li>getOperation() - 수행 연산
 * 을 가진다.
 * equals 와 hashCode 는 자원 객체 값에 의존한다.
 */
public class LightPermission implements Serializable
{
	protected String object;//자원 객체
	protected String operation;
	protected boolean negative;

	/**
	 * Set only through setAccess. It starts false and takes no part in equals or hashCode.
	 */
	protected boolean access;

	/**
	 * Construct LightPermission of Basic RBAC.
	 * 
	 * @param obj
	 *      is the object that role can access
	 * @param oper
	 *      Operation for executing the object
	 * @param negative
	 *      whether the operation is negative
	 */
	public LightPermission(String obj, String oper, boolean negative)
	{
		object = obj;
		operation = oper;
		this.negative = negative;
	}

	/**
	 * Same as passing negative = false.
	 */
	public LightPermission(String obj, String oper)
	{
		object = obj;
		operation = oper;
		this.negative = false;
	}

	/**
	 * Method getObject.
	 * @return String
	 */
	public String getObject()
	{
		return object;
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
	
	/**
	 * With a delimiter of ":", a negative read on "A" with access true prints
	 * "A:read[negative]:true".
	 */
	public String toString()
	{
		//Operation타입을 포함하여 저장하여야 한다.
		String divisor = Configure.getDelimiter();
		String result;
		
		result = new StringBuffer()
		.append(object)
		.append(divisor)
		.append(new Operation(operation, negative).toString())
		.append(divisor)
		.append(access).toString();
		
		return result;
	}

	/**
	 * Hashes the object only, while equals also needs the same operation and negative flag. So
	 * read and write on "A" share a hash but are unequal.
	 */
	public int hashCode()
	{
		if (object != null)
		{
			return object.hashCode();
		}
		return super.hashCode();
	}
	
	public boolean equals(Object other)
	{
		if (other == null || other instanceof LightPermission == false)
		{
			return false;
		}
		LightPermission p = (LightPermission)other;
		
		// operation must be non-null, because it is dereferenced before the object is checked.
		if (operation.equals(p.operation) == false || negative != p.negative){
			return false;
		}
		
		if(object != null){
			return (object.compareTo(p.object) == 0);
		}
		return false;
	}
}
