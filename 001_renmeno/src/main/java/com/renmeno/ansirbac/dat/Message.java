/*
 * Looks up message text by numeric code in the tmax-rbac-message bundle, loaded once for the
 * default locale into one shared instance.
 */
package com.renmeno.ansirbac.dat;

import java.util.Locale;
import java.util.ResourceBundle;

public class Message{

	private static Message message = new Message();

	private ResourceBundle prb;

	static{
		message.prb = ResourceBundle.getBundle("tmax-rbac-message", Locale.getDefault());
	}

	public static Message getInstance(){
		return message;
	}

	private Message(){

	}

	public String getMessage(int code){
		return prb.getString(String.valueOf(code));
	}

}
