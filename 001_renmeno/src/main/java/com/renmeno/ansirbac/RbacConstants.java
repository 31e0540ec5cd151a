package com.renmeno.ansirbac;

public class RbacConstants
{
	//basic constant
	public static final int SUCCESS = 0;
	/**
	 * NEGATIVE has the same value, 0, as SUCCESS, so the int alone does not say which is meant.
	 */
	public static final int POSITIVE = 1;
	public static final int NEGATIVE = 0;
	
	/*****************************
	 * RBAC ERROR CODE DEFINITION*
	 *****************************/
	
	public static final int Core                    = 0xFF01;//Core: 0x01,  ErrorSub: 0xFF
	/**
	 * Each code is 0xFF00 plus the module number, e.g. 0xFF02 = 65282. The group modules start at
	 * 0x10.
	 */
	public static final int Hierarchy            = 0xFF02;//Hierarchy: 0x02,  ErrorSub: 0xFF
	public static final int SSDCore               = 0xFF03;//SSDCore: 0x03, ErrorSub: 0xFF
	public static final int SSDHierarchy       = 0xFF04;//SSDHierarchy: 0x04, ErrorSub: 0xFF
	public static final int DSDCore               = 0xFF05;//DSDCore: 0x05, ErrorSub: 0xFF
	public static final int DSDHierarchy       = 0xFF06;//DSDHierarchy: 0x06, ErrorSub: 0xFF
	
	public static final int NormalGroup          = 0xFF10;//NormalGroup: 0x10, ErrorSub: 0xFF
	public static final int DerivedGroup      = 0xFF11;//DerivedGroup: 0x11, ErrorSub: 0xFF

	//entity
	public static final String Role = "Role";
	public static final String Object = "Object";
	public static final String Group = "Group";
	/**
	 * The value is "DerivedGroup", not the field name, so compare against the value.
	 */
	public static final String DrvGroup = "DerivedGroup";
	public static final String User = "User";
	
	/**
	 * These are not final and start at 0 until something assigns them.
	 */
	public static int	Group_priority;
	public static int	DrvGroup_priority;
	public static int	User_priority;
	
	//set
	public static final String SSD = "SSD";
	public static final String DSD = "DSD";
	
	//Object type
	public static final String Particle = "Particle";
	public static final String Atom = "Atom";
	public static final String Molecule = "Molecule";	
	
}
