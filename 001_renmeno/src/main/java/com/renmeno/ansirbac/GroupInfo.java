package com.renmeno.ansirbac;

import java.io.Serializable;

/**
 * <p>
 * <code>GroupInfo</code>
 * </p>
 * 그룹에 관한 정보(ID, Name, Category)를 다루기 위한 interface.
 */
public interface GroupInfo extends Comparable, Serializable
{
	/**
	 * 엡에러 집단 id를 얻는다.
	 * @return String
	 */
	String getGroupID();

	/**
	 * Method getGroupName.
	 * @return String
	 */
	String getGroupName();

	/**
	 * Method getCategory.
	 * @return String
	 */
	String getCategory();
}
