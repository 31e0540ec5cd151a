/*
 * Return result that carries a Collection together with an int maximum. success stores the
 * collection as a successful result and records max, while failure keeps only the error code and
 * message, leaving maxLength at 0.
 */
package com.renmeno.ansirbac;

import java.util.Collection;

public class LimitedCollection extends Return
{
	protected int maxLength;
	
	protected LimitedCollection(int errorCode, String error)
	{
		super(errorCode, error);
	}
	
	protected LimitedCollection(boolean isSuccess, Object result)
	{
		super(isSuccess, result);
	}
	
	public static LimitedCollection success(Collection result, int max)
	{
		LimitedCollection o = new LimitedCollection(true, result);
		o.maxLength = max;
		return o;
	}
	
	public static LimitedCollection failure(int errorCode, String error)
	{
		LimitedCollection o = new LimitedCollection(errorCode, error);
		return o;
	}
	
	public int getMax()
	{
		return maxLength;
	}
	
	public void setMax(int max)
	{
		this.maxLength = max;
	}
	
	public Collection getCollection()
	{
		// Casts the stored result back to Collection; a result set to another type would throw
		// ClassCastException here.
		return (Collection)getResult();
	}
	
	public void setCollection(Collection collection)
	{
		// Replaces the inherited result field, which getCollection reads back.
		this.result = collection;
	}
}
