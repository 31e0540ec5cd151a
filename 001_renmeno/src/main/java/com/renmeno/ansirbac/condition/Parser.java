/*
 * Evaluates condition forms against a current time and a map of extra status values. init loads a
 * properties resource whose keys particle1, particle2 and so on each hold "subject,implementation
 * class", and fills a static map from subject to class name; each public entry point calls init
 * first while the init flag is false. isValid splits the form into '|' alternatives and '&' terms,
 * builds a new particle by reflection for each term, and returns true as soon as one alternative
 * has all its terms satisfied.
 */
package com.renmeno.ansirbac.condition;

import com.renmeno.ansirbac.dat.Configure;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

/**
 * Parser 클래스는 Condition을 parsing하여 Condition을 Validate하게 된다. 
 */
public class Parser{
	private static PropertyResourceBundle prb;
	private static Map particles;
	public static boolean init	=	false;
	static Class  parserClass;
	public static synchronized void init(){
		try{
			String path	=	Configure.getConditionPath();
			// A null or "default" path loads condition.properties from Parser's own package on the
			// class path; any other value is opened as a file.
			if(path	==	null	||	path.compareToIgnoreCase("default")	==	0)
				
				prb = new PropertyResourceBundle((parserClass == null ? (parserClass = loadClass("com.renmeno.ansirbac.condition.Parser")) : parserClass).getResourceAsStream("condition.properties"));

			else
				prb = new PropertyResourceBundle(new FileInputStream(Configure.getConditionPath()));
		}catch(IOException ioex){
			ioex.printStackTrace();
		}


		particles = new	HashMap();
		String subject;
		String implementation;
		String[]	split;
		int i = 1;
		// Keys are read in sequence and the loop stops at the first missing number, so entries
		// after a gap are not loaded; only the first two comma-separated parts of each value are
		// used.
		while(true){
			subject = (String)prb.handleGetObject("particle"+i);
			if(subject	==	null)
				break;
			split	=	subject.split(",");
			subject	=	split[0];
			implementation = split[1];
			particles.put(subject,implementation);
			i++;
		}
		init	=	true;
	}

	public static boolean isValid(long basicCurrentStatus, Map addictiveCurrentStatus, String form){
		if(!init)
			init();

                boolean result = true;

		// A null form is false; an empty form has no alternatives and also ends false.
		if(form == null)
			return false;

		StringTokenizer tokens = new StringTokenizer(form,"|");

		while(tokens.hasMoreTokens()){
			String token = tokens.nextToken();
			StringTokenizer subtokens = new StringTokenizer(token,"&");

			while(subtokens.hasMoreTokens()){
				String subtoken =	subtokens.nextToken();
				String[]	split	=	subtoken.split(",");
				// A term such as "(hour,12~18)" yields subject "hour" and condition "12~18".
				String	subject	=	split[0].substring(1); //'(' 문자를 지움
				String condition	=	split[1].substring(0,split[1].length()-1);// ')' 문자를 지움
				String	particle	=	(String)particles.get(subject);
				try{
					// Any exception here, such as an unknown subject or a malformed condition,
					// fails only the current alternative.
					Particle particleInstance	=	(Particle)Class.forName(particle).newInstance();
					String addictiveStatus	=	null;
					if(addictiveCurrentStatus	!=null)
						addictiveStatus	=	(String)addictiveCurrentStatus.get(subject);
					particleInstance.setCondition(particleInstance.encodingCondition(condition));
					if(!particleInstance.isValid(basicCurrentStatus,addictiveStatus)){
						result =false;
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
					result = false;
					break;
				}
			}
			if(result){
				return true;
			}
                     // Resets the flag so the next alternative starts out passing.
                     result = true;  
		}
		return false;
	}
		
	public static String getImplementation(String subject){
		if(!init)
			init();
		return	(String)particles.get(subject);
	}

	public static Collection getSubjects(){
		if(!init)
			init();
		return	particles.keySet();
	}
	public static void main(String[] args){
		String form = "(weekday,1~2)&(singleip,192.168.1~192.168.2)|(hour,12~18)";
		Map addictiveStatus = new Hashtable();
		addictiveStatus.put("singleip","192.168.1");

		System.out.println(Parser.isValid(System.currentTimeMillis(),addictiveStatus,form));
	}
	static Class loadClass(String className){
                try{
                        return Class.forName(className);
                }catch(ClassNotFoundException e){
                        throw new NoClassDefFoundError(e.getMessage());
                }
        }
}
