package com.renmeno.tmaxrbac.util;

import java.util.Collection;

/**
 * administrator notifier
 */
public interface Notifier {
	
	/**
	 * 
	 * @param title
	 * @param content
	 * @return <code>true</code>이면 성공 <code>false</code>이면 실패
	 * @throws Exception
	 */
	public boolean send(String title, String content) throws Exception;
	/**
	 * For mail, plain address strings; send delivers one message per entry.
	 */
	public Collection getReceivers();
	
    /**
     * notifier type을 리턴한다
     * @return notifier type
     */
    public String getNotifierType();
}
