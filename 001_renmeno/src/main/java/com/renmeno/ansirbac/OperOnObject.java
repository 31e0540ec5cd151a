/*
 * Pairs an object name with the operations allowed on it. The constructor copies the given
 * operations into a new ArrayList, and addOperation appends more. Equality, hashing and
 * isThisObject use the object name only, ignoring the operations.
 */
package com.renmeno.ansirbac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class OperOnObject implements Serializable{
	private String Object;
	private Collection Operation;

	public OperOnObject(String object,Collection Opertaion){
		Object = object;
		Operation = new ArrayList();
		// addAll copies the elements into this object's own list, so later changes to the caller's
		// collection are not seen; a null collection throws NullPointerException.
		Operation.addAll(Opertaion);
	}

	public String getObject(){
		return Object;
	}
	
	public Collection getOperation(){
		return Operation;
	}
	
	public void addOperation(Operation operation)
	{
		Operation.add(operation);
	}
	
	/**
	 * This overload is chosen when the static type is OperOnObject; the Object overload casts and
	 * delegates to it.
	 */
	public boolean equals(OperOnObject oob)
	{
		if(oob instanceof OperOnObject)
			return(Object.compareTo(oob.getObject())==0);
		return false;
	}
	
	@Override
	public boolean equals(java.lang.Object o)
	{
		if(o instanceof OperOnObject)
			return equals((OperOnObject)o);
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return Object.hashCode();
	}
	
	public boolean isThisObject(String object)
	{
		// compareTo returning zero means exact string equality; a null argument throws
		// NullPointerException.
		if(Object.compareTo(object)==0)return true;
		return false;
	}
}
