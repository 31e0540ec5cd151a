package com.renmeno.ansirbac.delegation;

import com.renmeno.ansirbac.condition.Parser;
import com.renmeno.ansirbac.dat.Configure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 *	The class implements the object of delegation-bundle-form.
 */
public class Bundle{

	private String id;
	private String form;
	private Collection	roles;

	public Bundle(){
		this.id = null;
		this.form = null;
		// Starts with an empty list so that toString works on a new object.
		this.roles = new ArrayList();
	}

	/**
	 *	@param	id		The delegation-bundle-form ID
	 *	@param	form		The delegation-bundle-form
	 *	@param	roles	Roles needs for the expected task
	 */
	public Bundle(String id, String form, Collection roles){
		this.id = id;
		this.form = form;
		this.roles = roles;
	}

	/**
	 *	Get the ID of the object
	 *	@return	The ID
	 */
	public String getId(){
		return id;
	}

	/**
	 *	Set the ID of the object
	 *	@param	id	The ID
	 */
	public void setId(String id){
		this.id = id;
	}

	/**
	 *	Get the form of the delegation
	 *
	 *	@return	The form of this object
	 *	@exception	UnsupportedOperationException
	 *					If applications don't support the delegation's form, this operation
	 */
	public String getForm() throws UnsupportedOperationException{
		// Throws when delegation forms are disabled in Configure. The list builders below then
		// throw as well.
		if(Configure.isDelegationFormEnable())
			return form;

		throw new UnsupportedOperationException();
	}

	/**
	 *	Set the form of this object
	 *	@param	form	The form for this object
	 *	@exception	UnsupportedOperationException
	 *					If applications don't support form, this operation
	 */
	public void setForm(String form){
		if(Configure.isDelegationFormEnable())
			this.form = form;
		else
			throw new UnsupportedOperationException();
	}

	public Collection getRoles(){
		return roles;
	}

	public void setRoles(Collection roles){
		this.roles = roles;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(" id = " + id);
		sb.append(" form = " + (form == null ? "no limit" : form));
		sb.append(" roles = " + roles.toString());

		return sb.toString();
	}

	/**
	 * Builds a parenthesised list of the quoted IDs whose form Parser.isValid accepts. For
	 * example, IDs a and b'c give ('a','b''c').
	 */
	public static String makingValidBunldeString(long time, Map addictiveCurrentStatus, Collection bundles){
		Iterator itr = bundles.iterator();
		StringBuffer sb = new StringBuffer();

		sb.append('(');
		boolean isFirst = true;

		while(itr.hasNext()){
			Bundle bundle = (Bundle) itr.next();

			if(Parser.isValid(time, addictiveCurrentStatus, bundle.getForm())){
				if(!isFirst)
					sb.append(',');

				appendQuoted(sb, bundle.getId());
				isFirst = false;
			}
		}

		sb.append(')');

		// When no bundle matched, the result is ('') rather than (), so the list is never empty.
		if(isFirst)
			return "('')";

		return sb.toString();
	}

	/**
	 * Complement of makingValidBunldeString: lists the IDs whose form is rejected, in the same
	 * format.
	 */
	public static String makinginValidBunldeString(long time, Map addictiveCurrentStatus, Collection bundles){
		Iterator itr = bundles.iterator();
		StringBuffer sb = new StringBuffer();

		sb.append('(');
		boolean isFirst = true;

		while(itr.hasNext()){
			Bundle bundle = (Bundle) itr.next();

			if(!Parser.isValid(time, addictiveCurrentStatus, bundle.getForm())){
				if(!isFirst)
					sb.append(',');

				appendQuoted(sb, bundle.getId());
				isFirst = false;
			}
		}

		sb.append(')');

		if(isFirst)
			return "('')";

		return sb.toString();
	}

	/**
	 * Each single quote is doubled. A null ID is written as 'null'.
	 */
	private static void appendQuoted(StringBuffer sb, String value){
		String s = String.valueOf(value);
		sb.append('\'');
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if(c == '\'')
				sb.append('\'');
			sb.append(c);
		}
		sb.append('\'');
	}
}
