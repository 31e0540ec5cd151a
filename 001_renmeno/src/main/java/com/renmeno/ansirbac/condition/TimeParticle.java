/*
 * Checks one calendar field of a moment against an inclusive from~to range of integers. Each
 * nested subclass only fixes the field's Korean label (type), the label length plus one for the
 * following dash (typelength) and the subject name, and getTimeParticle picks the subclass by
 * label, returning null for any other label. isValid formats the time with a pattern whose literal
 * labels are these same Korean words, cuts out the value after the label up to the next ':' and
 * compares it with the range. The extra status string is not used.
 */
package com.renmeno.ansirbac.condition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * TimeParticle 클래스는 시간과 관련있는 particle을 구성하는 기본 클래스이다. <br><br>
 * 
 * Particle subject<br>
 * 시:hour 분:minute 요일:weekday 연일:yearday 달일:monthday 달:month 해:year 월주:monthweek 연주:yearweek
 */
public class TimeParticle implements Particle{
	//Particle type
	public	static	final	String	Hour = "시";
	public	static	final	String Minute = "분";
	public	static	final	String WeekDay = "요일";
	public	static	final	String YearDay = "연일";
	public 	static	final	String MonthDay = "달일";
	public	static	final	String Month = "달";
	public	static	final	String Year = "해";
	public	static	final	String MonthWeek = "월주";
	public	static	final	String YearWeek = "연주";

	//Particle subject
	public	static	final	String Hour_subject = "hour";
	public	static	final	String Minute_subject = "minute";
	public	static	final	String WeekDay_subject = "weekday";
	public	static	final	String YearDay_subject = "yearday";
	public	static	final	String MonthDay_subject = "monthday";
	public	static	final	String Month_subject = "month";
	public	static	final	String Year_subject = "year";
	public	static	final	String MonthWeek_subject = "monthweek";
	public	static	final	String YearWeek_subject = "yearweek";

	//WeekDay 상수
	public	static	final	int	Monday	=	1;
	public	static	final	int	Tuesday = 2;
	public	static	final	int	Wednesday = 3;
	public	static	final	int	Thursday = 4;
	public	static	final	int	Friday = 5;
	public	static	final	int	Saturday = 6;
	public	static	final	int	Sunday = 7;
	
	
	/**
	 * Inclusive bounds come from setCondition; current is overwritten on every isValid call.
	 */
	private int from;
	private int to;
	private int current;
	protected	String	type;
	/**
	 * Offset from the label's start to its value, e.g. 3 for "달일-".
	 */
	protected	int	typelength;
	protected	String	subject;

	private List particles	=	new ArrayList();

	
	public String getSubject(){
		return subject;
	}
	
	public boolean isValid(long currentTime,String addictiveCurrent) {
		setCurrent(currentTime);

		if(from <= current && current <=to){
                     return true;			
		}                                           

		return false;
	}
	/**
	 * Both bounds go through Integer.parseInt, so non-numeric text throws NumberFormatException.
	 */
	public void setCondition(String[] condition){
		from = Integer.parseInt(condition[0]);
		to = Integer.parseInt(condition[1]);
	}

	/**
	 * For HourParticle, type "시" and typelength 2 point just past "시-", and endIndex stops at the
	 * next ':', so the substring is the two-digit hour and "09" gives 9.
	 */
	protected void setCurrent(long time){
		SimpleDateFormat format = new SimpleDateFormat("해-yyyy:달-MM:달일-dd:연일-DD:요일-EE:시-HH:분-mm:초-ss",Locale.KOREA);
		String form = format.format(new Date(time));

		// The type checks compare references, which match because the constructors assign these
		// same constants. Week types borrow the day field by swapping type for the lookup and
		// restoring it; both day labels are two characters, so typelength 3 still fits.
		if(type == MonthWeek){
			type	=	MonthDay;
			int temp = Integer.parseInt(format.format(new Date(time)).substring(beginIndex(form),endIndex(form)));
			// Days 1 to 7 are week 1 and days 8 to 14 week 2; day 15 gives (14/7)+1 = 3.
			current = ((temp-1)/7)+1;
			type	=	MonthWeek;
		}else if(type == YearWeek){
			type	=	YearDay;
			int temp = Integer.parseInt(format.format(new Date(time)).substring(beginIndex(form),endIndex(form)));

			// Day of year 365 gives (364/7)+1 = 53.
			current = ((temp-1)/7) +1;
			type	=	YearWeek;
		}else if(type == WeekDay){
			String temp = format.format(new Date(time)).substring(beginIndex(form),endIndex(form));

				// EE under Locale.KOREA yields a one-character weekday name, mapped Monday 1
				// through Sunday 7 to match the weekday constants.
				if(temp.compareTo("월")==0)
					current	=	1;
				else if(temp.compareTo("화")==0)
					current	=	2;
				else if(temp.compareTo("수")==0)
					current	=	3;
				else if(temp.compareTo("목")==0)
					current	=	4;
				else if(temp.compareTo("금")==0)
					current	=	5;
				else if(temp.compareTo("토")==0)
					current	=	6;
				else if(temp.compareTo("일")==0)
					current	=	7;
		}else{
			current = Integer.parseInt(format.format(new Date(time)).substring(beginIndex(form),endIndex(form)));
		}
	}

	protected int beginIndex(String form){
		return form.indexOf(type)+typelength;
	}


	protected int endIndex(String form){
		return form.indexOf(':',form.indexOf(type));
	}

	/**
	 * "1~12" gives {"1","12"}; a value without '~' such as "5" becomes both bounds.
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


	/**
	 * Its output is the condition part that Form writes and encodingCondition reads back.
	 */
	public String decodingCondition(){
		StringBuffer sb	=	new	StringBuffer();
		sb.append(from);
		sb.append('~');
		sb.append(to);
		String	form	=	sb.toString();
		return form;
	}
	//user interface display용 함수
	public String explainCondition(){
		// Adds the Korean label after the range, e.g. "1~12시".
		StringBuffer sb	=	new StringBuffer();
		sb.append(from);
		sb.append('~');
		sb.append(to);
		sb.append(type);
		return sb.toString();
	}

	/**
	 * Returns the list itself, so changing it changes this particle's AND terms.
	 */
	public List getBindingParticlesbyAndOperation(){
		return particles;
	}

	public	void	and(Particle particle){
		particles.add(particle);
    }
	/**
	 * Labels are compared by content here, not by reference.
	 */
	public	static	TimeParticle	getTimeParticle(String type){
		if(type.compareTo(Hour)	==	0){
			return new HourParticle();
		}else if(type.compareTo(TimeParticle.Minute)	==	0){
			return new MinuteParticle();
		}else if(type.compareTo(TimeParticle.WeekDay) == 0){
			return new WeekDayParticle();
		}else if(type.compareTo(TimeParticle.YearDay) == 0){
			return new YearDayParticle();
		}else if(type.compareTo(TimeParticle.MonthDay)	==	0){
			return new MonthDayParticle();
		}else if(type.compareTo(TimeParticle.Month)	==	0){
			return	new MonthParticle();
		}else if(type.compareTo(TimeParticle.Year)	==	0){
			return	new YearParticle();
		}else if(type.compareTo(TimeParticle.YearWeek)	==	0){
			return	new YearWeekParticle();
		}else if(type.compareTo(TimeParticle.MonthWeek)	==	0){
			return new MonthWeekParticle();
		}else{
			return null;
		}
	}


    public	static	class	HourParticle	extends	TimeParticle{
		public	HourParticle(){
			type = Hour;
			typelength	=	2;
			subject	=	Hour_subject;
		}
	}
	
	public	static	class	MinuteParticle	extends	TimeParticle{
		public	MinuteParticle(){
			type = Minute;
			typelength = 2;
			subject = Minute_subject;
		}
	}
	public	static	class	WeekDayParticle	extends	TimeParticle{
		public	WeekDayParticle(){
			type =WeekDay;
			typelength	=	3;
			subject	=	WeekDay_subject;
		}
	}

	public	static	class	YearDayParticle	extends	TimeParticle{
		public	YearDayParticle(){
			type = YearDay;
			typelength	=	3;
			subject	=	YearDay_subject;
		}
	}

	public	static	class	MonthDayParticle	extends	TimeParticle{
		public	MonthDayParticle(){
			type	=	MonthDay;
			typelength	=	3;
			subject	= MonthDay_subject;
		}
	}

	public	static	class	MonthParticle	extends	TimeParticle{
		public	MonthParticle(){
			type	=	Month;
			typelength	=	2;
			subject	=	Month_subject;
		}
	}

	public	static	class	YearParticle	extends	TimeParticle{
		public	YearParticle(){
			type	=	Year;
			typelength	=	2;
			subject	=	Year_subject;
		}
	}

	public	static	class	MonthWeekParticle	extends	TimeParticle{
		public	MonthWeekParticle(){
			type	=	MonthWeek;
			typelength	=	3;
			subject	=	MonthWeek_subject;
		}
	}

	public	static	class	YearWeekParticle	extends	TimeParticle{
		public	YearWeekParticle(){
			type	=	YearWeek;
			typelength	=	3;
			subject	=	YearWeek_subject;
		}
	}

	
}
