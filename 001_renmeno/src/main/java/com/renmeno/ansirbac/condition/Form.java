/*
 * Keeps an ordered list of particles and renders it as a condition form: each list entry is one
 * alternative, written "(subject,condition)" and followed by the particles bound to it by and().
 * getString joins alternatives with '|' and bound terms with '&', the syntax that Parser.isValid
 * splits, while getLog writes the same terms with " or " and " And " for display. Bound particles
 * are read only one level deep.
 */
package com.renmeno.ansirbac.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * Form은 Particle들로 정의이미 이미 구현되어 있는 확장형 Particle이 
 * 아닌 임의의 Particle로 Condition을 Validate 하고자 하는 경우 
 * Particle 구현클래스들과 같이 확장시켜 줄수 있다.
 */
public class Form{
	private List elements =	new ArrayList();

	public Form(){
	}


	public void addParticle(Particle particle){
		elements.add(particle);
	}

	public void deleteParticle(Particle particle){
		// List.remove drops the first element equal to the argument; the Particle classes here do
		// not override equals, so only the same instance matches.
		elements.remove(particle);
	}

	
	/**
	 * An hour particle 1~12 bound to a minute particle 10~30, followed by a monthweek particle
	 * 2~3, yields "(hour,1~12)&(minute,10~30)|(monthweek,2~3)".
	 */
	public String getString(){
		StringBuffer sb = new StringBuffer();
		Particle particle;
		List others;
		Particle another;
		for(int i =0; i< elements.size(); i++){
			if(i != 0)
				sb.append('|');
			particle =	(Particle)elements.get(i);
			sb.append('(');
			sb.append(particle.getSubject());
			sb.append(',');
			sb.append(particle.decodingCondition());
			sb.append(')');
			others = particle.getBindingParticlesbyAndOperation();

			if(others.size() > 0){
				for(int j =0; j < others.size(); j++){
					another = (Particle)others.get(j);
					sb.append('&');
					sb.append('(');
					sb.append(another.getSubject());
					sb.append(',');
					sb.append(another.decodingCondition());
					sb.append(')');
				}
			}
		}


		return sb.toString();
	}
	
	public String getLog(){
		StringBuffer sb = new StringBuffer();
		Particle particle;
		List others;
		Particle another;
		for(int i =0; i< elements.size(); i++){
			if(i != 0){
				sb.append(" or ");
			}
			particle =	(Particle)elements.get(i);
			sb.append('(');
			sb.append(particle.getSubject());
			sb.append(',');
			sb.append(particle.decodingCondition());
			sb.append(')');
			others = particle.getBindingParticlesbyAndOperation();

			if(others.size() > 0){
				for(int j =0; j < others.size(); j++){
					sb.append(" And ");
					another = (Particle)others.get(j);
				
					sb.append('(');
					sb.append(another.getSubject());
					sb.append(',');
					sb.append(another.decodingCondition());
					sb.append(')');
				}
			}
		}


		return sb.toString();
	}

	/**
	 * Builds that sample form, prints both renderings, then removes the monthweek particle and
	 * prints them again.
	 */
	public static void main(String[] args){
		Form form = new Form();
		Particle particle1	=	TimeParticle.getTimeParticle("시");
		String[]	condition1	=	{"1","12"};
		particle1.setCondition(condition1);
		Particle particle2 = TimeParticle.getTimeParticle("분");
		String[] condition2	=	{"10","30"};
		particle2.setCondition(condition2);
		particle1.and(particle2);
		Particle particle3 = TimeParticle.getTimeParticle("월주");
		String[] condition3 = {"2","3"};
		particle3.setCondition(condition3);

		form.addParticle(particle1);
		form.addParticle(particle3);

		System.out.println(form.getString());
		System.out.println(form.getLog());
		
		form.deleteParticle(particle3);
		System.out.println(form.getString());
		System.out.println(form.getLog());

	}
}
