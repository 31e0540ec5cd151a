/*
 * Models an object by subtype, id, expression and data strings, and serializes them as four
 * length-prefixed fields in the fixed order subtype, id, exp, data. _decode reads back that same
 * order and returns whatever text is left over, so a longer encoding can carry more after these
 * fields. Equality and hashing use subtype and id, while implies compares subtype and data.
 */
package com.renmeno.ansirbac;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

public class SimpleObjectModel implements ObjectModel, Serializable 
{
	protected String id;
	protected String exp;
	protected String data;
	protected String subtype = "";

	/**
	 * exp defaults to id, and a null subtype becomes an empty string; id and data are not guarded,
	 * and a null in either makes encode throw.
	 */
	public SimpleObjectModel( String subtype, String id, String data)
	{
		this.id = id;
		this.exp = id;
		this.data = data;
		this.subtype = subtype;
		if(this.subtype == null)
		{
			this.subtype = "";
		}
	}

	public SimpleObjectModel( String subtype, String id, String exp, String data)
	{
		this.id = id;
		this.exp = exp;
		this.data = data;
		this.subtype = subtype;
		if(this.subtype == null)
		{
			this.subtype = "";
		}
	}

	public String getClassification() 
	{
		return subtype;
	}

	public String getID() 
	{
		return id;
	}

	public String getExp() 
	{
		return exp;
	}

	public Object getData() 
	{
		return data;
	}

	/**
	 * Matches on subtype and data, not id, so two models with different ids but the same subtype
	 * and data imply each other; any other ObjectModel type gives false.
	 */
	public boolean implies(ObjectModel om) 
	{
		if( om != null )
		{
			if( om instanceof SimpleObjectModel )
			{
				return (subtype.equals( om.getClassification()) && data.equals( om.getData() ));
			}
		}
		return false;
	}

	public void setID( String id )
	{
		this.id = id;
	}	
	
	public void setData( String data )
	{
		this.data = data;
	}
	
	public void setExp( String exp )
	{
		this.exp = exp;
	}
	
	/**
	 * Unlike the constructors, this does not replace null with an empty string, so a null here
	 * makes equals, hashCode and encode throw NullPointerException.
	 */
	public void setClassification( String subtype )
	{
		this.subtype = subtype;
	}
	
	/**
	 * The field order here must match _decode exactly, or a decoded model gets its fields swapped.
	 */
	protected StringBuffer _encode( Log logger )
	{
		StringBuffer sb = new StringBuffer();

		// subtype
		sb.append( Util.toString4Len( subtype.length() ) );
		sb.append( subtype );

		// objid
		sb.append( Util.toString4Len( id.length() ) );
		sb.append( id );
     
		// exp
		sb.append( Util.toString4Len( exp.length() ) );
		sb.append( exp );
		
		// data
		sb.append( Util.toString4Len( data.length() ) );
		sb.append( data );

		return sb;
	}
	
	public String encode( Log logger )
	{
		return _encode( logger ).toString();
	}
	
	/**
	 * Each length is read as a four-character decimal number. For example,
	 * "0003doc0002d10002d10004textREST" sets subtype "doc", id "d1", exp "d1", data "text" and
	 * returns "REST". Non-digit prefixes throw NumberFormatException, and short input throws
	 * StringIndexOutOfBoundsException.
	 */
	protected String _decode( String encoded, Log logger )
	{
		int idx = 0;

		int len = Integer.parseInt( encoded.substring( idx, idx + 4 ) );
		idx += 4;
		subtype = encoded.substring( idx, idx + len );
		idx += len;

		len = Integer.parseInt( encoded.substring( idx, idx + 4 ) );
		idx += 4;
		id = encoded.substring( idx, idx + len );
		idx += len;

		len = Integer.parseInt( encoded.substring( idx, idx + 4 ) );
		idx += 4;
		exp = encoded.substring( idx, idx + len );
		idx += len;
		
		len = Integer.parseInt( encoded.substring( idx, idx + 4 ) );
		idx += 4;
		data = encoded.substring( idx, idx + len );
		idx += len;
		
		return encoded.substring(idx);
	}
	
	/**
	 * Drops the leftover text that _decode returns.
	 */
	public void decode( String encoded, Log logger )
	{
		_decode( encoded, logger );
	}
	
	/**
	 * Builds a new SimpleLog on each call only so that it can pass one to encode.
	 */
	public String toString()
	{
		return encode( new SimpleLog(this.getClass().getName()) );
	}
	
	public boolean equals( Object o )
	{
      if( o != null )
		{
			if( o instanceof SimpleObjectModel )
			{
				SimpleObjectModel sco = (SimpleObjectModel)o;
				return ( subtype.equals( sco.getClassification() ) &&
								 id.equals( sco.getID() ) );
				
			}
		}
		return false;
	}

	/**
	 * Uses the same two fields as equals, so equal models hash alike.
	 */
	public int hashCode() 
	{
		return subtype.hashCode() + id.hashCode();
	}

}
