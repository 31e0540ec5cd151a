/*
 * Value object for an operation name plus a negative flag. Equality needs both to match, while
 * hashCode uses only the name, which stays consistent because equal objects share a name.
 */
package com.renmeno.ansirbac;

import java.io.Serializable;

public class Operation implements Serializable
{
	protected String operation;
	protected boolean negative;

	public Operation(String operation, boolean negative)
	{
		this.operation = operation;
		this.negative = negative;
	}

	public String getValue()
	{
		return operation;
	}

	public boolean isNegative()
	{
		return negative;
	}

	/**
	 * Setters change the fields that equals and hashCode read, so an instance already stored in a
	 * HashSet or HashMap key should not be changed.
	 */
	public void setValue(String operation)
	{
		this.operation = operation;
	}

	public void setNegative(boolean negative)
	{
		this.negative = negative;
	}

	public int hashCode()
	{
		return operation.hashCode();
	}

	public boolean equals(Object other)
	{
		if (other == null || other instanceof Operation == false)
		{
			return false;
		}
		Operation oper = (Operation) other;

		return operation.equals(oper.operation) && negative == oper.negative;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(operation);
		// The flag is appended as a suffix, so read prints as read or read[negative].
		if (negative)
		{
			sb.append('[');
			sb.append("negative");
			sb.append(']');
		}
		return sb.toString();
	}
}
