/*
 * Holds a subject id and class as mutable strings, both null until set; toString gives "ID : x
 * class : y" and prints null for any unset field.
 */
package com.renmeno.ansirbac;

public class Subject
{
	private String subject_id;
	private String subject_class;

	public Subject(  ){}
   	
	public void setSubjectID( String id )
	{
		this.subject_id = id;
	}

	public String getSubjectID()
	{
		return subject_id;
	}

	public void setSubject_class( String subject_class )
	{
		this.subject_class = subject_class;
	}

	public String getSubjectClass()
	{
		return subject_class;
	}

	public String toString()
	{
		return new StringBuffer().append( "ID : " ).append( subject_id ).append( " class : " ).append( subject_class ).toString();
	}

}
