/*
 * Extends ObjectModel with a list of elements, a setter taking one element, and a master link of
 * the same type, so these models can nest.
 */
package com.renmeno.ansirbac;

import java.util.List;

public interface SetObjectModel extends ObjectModel 
{
	public List getElements();
	public void setElement( SetObjectModel o );
	public boolean equals( Object o );
	public void setMaster( SetObjectModel o );
	public SetObjectModel getMaster();
}
