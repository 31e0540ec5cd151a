/*
 * Contract for one condition term: it names its subject, parses and renders its range, checks
 * current status, and holds AND-bound particles.
 */
package com.renmeno.ansirbac.condition;

import java.util.List;

/**
 * 모든 particle들은 Particle 인터페이스 구현체이다.
 */
public	interface	Particle{
	public	String	getSubject();
	public	boolean isValid(long basicCurrentStatus, String addictiveCurrent);
	public	void setCondition(String[] condition);
	public	String[] encodingCondition(String form);
	public	String	decodingCondition();
	public	String	explainCondition();
	public	List getBindingParticlesbyAndOperation();
	public	void	and(Particle particle);
}
