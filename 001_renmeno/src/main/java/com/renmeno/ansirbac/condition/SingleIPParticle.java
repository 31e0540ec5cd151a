/*
 * Checks a dotted address, passed as the extra status string, against a from~to range, testing
 * each of the four parts against its own lower and upper bound. setCondition parses the bounds
 * once, and isValid parses the current address on every call.
 */
package com.renmeno.ansirbac.condition;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SingleIPParticle implements Particle{
	private String from;
	private String to;
	private int[] from_ = new int[4];
	private int[] to_ = new int[4];
	private List particles	=	new ArrayList();
	public	static	final	int ipsize	=	4;
	public	static	final	String	IP_subject	=	"singleip";
	
	
	public String getSubject(){
		return SingleIPParticle.IP_subject;
	}
	
	/**
	 * Without '~' the single value serves as both bounds.
	 */
	public String[] encodingCondition(String form){
		String[] encoding = new String[2];
		int index = form.indexOf('~');

		if(index == -1){
			encoding[0] = form;
			encoding[1] = form;
		}else{
			encoding[0] = form.substring(0,index);
			encoding[1] = form.substring(index+1);
		}
		return encoding;
	}

	public String decodingCondition(){
		StringBuffer sb =new StringBuffer();
		sb.append(from);
		sb.append('~');
		sb.append(to);
		String	form	=	sb.toString();
		return form;
	}

	/**
	 * A null address fails; missing parts count as 0, and a non-numeric part makes parseInt throw.
	 */
	public boolean isValid(long currentTime, String addictiveCurrent) {
		if(addictiveCurrent == null)
			return false;
		StringTokenizer currenttoken = new StringTokenizer(addictiveCurrent,".");
		int[] current_ = new int[4];

		for(int i = 0; i < ipsize;i++){
			if(currenttoken.hasMoreTokens()){
				current_[i] = Integer.parseInt(currenttoken.nextToken());
			}else{
				current_[i] = 0;
			}

                     if(from_[i] > current_[i] | current_[i] > to_[i]){
                         return false;
                     }  	
		}
                return true;
	}
	/**
	 * Missing lower parts become 0 and missing upper parts 999, so 10.1~10.2 gives bounds
	 * {10,1,0,0} and {10,2,999,999}, which the address 10.1.5, read as {10,1,5,0}, passes.
	 */
	public void setCondition(String[] condition){
		this.from = condition[0];
		this.to = condition[1];
		StringTokenizer stk_from = new StringTokenizer(this.from,".");
		StringTokenizer stk_to = new StringTokenizer(this.to,".");
		for(int i = 0; i < ipsize;i++){
			if(stk_from.hasMoreTokens()){
				from_[i] = Integer.parseInt(stk_from.nextToken());
			}else{
				from_[i] = 0;
			}
			if(stk_to.hasMoreTokens()){
				to_[i] = Integer.parseInt(stk_to.nextToken());
			}else{
				to_[i] = 999;
			}
		}
	}


	public String explainCondition(){
		StringBuffer sb =new StringBuffer();
		sb.append(from);
		sb.append('~');
		sb.append(to);
		return sb.toString();
	}


	public List getBindingParticlesbyAndOperation(){
		return particles;
	}
	
	public	void	and(Particle particle){
		particles.add(particle);
	}
}
