package com.renmeno.tmaxrbac.legacy;

import com.renmeno.ansirbac.ObjectModel;

import java.util.Collection;

/**
 * 기존 Resource 호환을 위한 Adapter.
 */
public interface LegacyResourceAdapter {
	// Resource 관련 Function
	public ObjectModel getObject(String parentNode);
	
	public int getObjectsLength();
	
	public Collection getRoots(); //Specified 되지 않은 Node의 Root or Top Node를 의미함.
	/**
	 * Takes the ObjectModel itself, while getObject looks a node up by String.
	 */
	public Collection getChildren(ObjectModel object);
}
