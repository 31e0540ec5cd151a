/*
 * Static helpers for the RBAC code: big-endian conversion between an int and four bytes in arrays
 * or streams, zero-padded four-digit text, stack-trace capture, an "ID-" identifier built from a
 * SHA-1 digest of given bytes, and rendering of collections and arrays as comma lists. The list
 * renderers share one shape: null or empty input gives null, otherwise items are joined with
 * commas inside parentheses, and the DataForm variants also wrap each item in single quotes. No
 * method keeps state between calls.
 */
package com.renmeno.ansirbac;

import com.renmeno.ansirbac.util.SunBase64;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * ANSI RBAC Reference Model 구현시 필요한 각종 유틸 클래스<br>
 */

public class Util{

	/**
	 * Writes the most significant byte first into buf[off..off+3], so 0x01020304 becomes 1,2,3,4;
	 * the caller must leave four bytes of room.
	 */
	public static void toBytes(int i,byte[] buf,int off){
		buf[off] = (byte)(i >> 24);
		buf[off+1] = (byte)(i >> 16);
		buf[off+2] = (byte)(i >> 8);
		buf[off+3] = (byte)(i & 0x000000ff);
	}

	public static void toBytes(int i,OutputStream output)throws IOException{
		byte[]	buf	=	new byte[4];
		toBytes(i,buf,0);
		output.write(buf,0,4);
	}

	/**
	 * Values above 9999 are capped, then padded by prepending four zeros and keeping the last four
	 * characters: 7 gives "00007" and then "0007".
	 */
	public static String toString4Len(int i){
		int _i	=	i;
		if(_i > 9999){
			_i	=	9999;
		}
		String s	= "0000"+String.valueOf(_i);
		return s.substring(s.length()-4);
	}

	/**
	 * Reverses toBytes; each byte is masked with 0xff so a negative byte does not sign-extend over
	 * the higher bits.
	 */
	public static int toInt(byte[] buf,int off){
		return ((buf[off] & 0x000000ff)<<24)|
		((buf[off+1] & 0x000000ff)<<16) |
		((buf[off+2] & 0x000000ff)<<8)|
		(buf[off+3] & 0x000000ff);

	}

	/**
	 * Loops because read may return fewer bytes than asked; a stream that ends before four bytes
	 * arrive raises EOFException.
	 */
	public static int getInt(InputStream input)throws IOException{
		byte[]	buf	=	new byte[4];
		int off	=	0;
		while(off < 4){
			int n	=	input.read(buf,off,4-off);
			if(n < 0) throw new EOFException();
			off += n;
		}
		return toInt(buf,0);
	}

	public static String toString(Throwable t){
		StringWriter sw = new StringWriter();
              t.printStackTrace(new PrintWriter(sw));
              return sw.toString();
	}

	public static String generateUID(byte[] source){

		if(source	==	null	||	source.length	==	0){
			return null;
		}

		byte[] id	=	null;

		// The SHA-1 digest is 20 bytes; if it cannot be computed, the fallback below builds the
		// bytes from the source itself.
		try{
			id = MessageDigest.getInstance("SHA-1").digest(source);
		}catch(Exception ex){

			//예외가 뭐가 되었든 아래의 코드를 실행한다.
			id	=	new byte[20];

			//source byte array의 길이가 부족할 경우
			if(source.length	<	20){

				// A short source is written repeatedly until at least 20 bytes exist, so an 8-byte
				// source gives 24 bytes.
				ByteArrayOutputStream bao	=	new ByteArrayOutputStream();

				do{
					bao.write(source,0,source.length);
				}while(bao.size()	<	20);

				id = bao.toByteArray();

			} else {
				System.arraycopy(source,0,id,0,id.length);
			}
		}
		// Only the first 27 Base64 characters are kept after the "ID-" prefix.
		return "ID-"	+	SunBase64.byteArrayToBase64(id).substring(0,27);
	}

	/**
	 * Collection의 원소를 최대 size+1개까지 List로 변환한다.
	 */
	public static List toList(Collection source,int size){
		// An element is admitted while count <= size, so size 0 still takes one element from a
		// non-empty collection.
		List list	=	new ArrayList();
		Iterator itr	=	source.iterator();
		int count	=	0;
		while(itr.hasNext()	&& count	<=	size){
			list.add(itr.next());
			count++;
		}
		return list;
	}
	/**
	 * Collection을 괄호로 감싼 쉼표 구분 String으로 변환한다.
	 */
	public static String collection2String(Collection list){
		return collection2String(list,true);
	}
	
	/**
	 * Every element must be a GroupInfo or the cast throws ClassCastException.
	 */
	public static Collection groupInfotoIDString(Collection groupInfos){
		Collection result = new ArrayList();
		Iterator itr = groupInfos.iterator();
		while(itr.hasNext()){
			GroupInfo info	=	(GroupInfo)itr.next();
			result.add(info.getGroupID());
		}
		return result;
	}

	/**
	 * The first item goes in before the loop so commas fall only between items; with wrap, [a, b]
	 * gives "(a,b)", without it "a,b".
	 */
	public static String collection2String(Collection list,boolean wrap){
		if(list	==	null	||	list.size()	==	0){
			return null;
		}
		StringBuffer sb	=	new StringBuffer();
		Iterator itr	=	list.iterator();
		if(wrap)sb.append('(');
		String item;
		item	=	String.valueOf(itr.next());
		sb.append(item);
		while(itr.hasNext()){
			sb.append(',');
			item	=	String.valueOf(itr.next());
			sb.append(item);
		}
		if(wrap)sb.append(')');
		return sb.toString();
	}
	


	/**
	 * An empty array gives null; {"a","b"} gives "(a,b)".
	 */
	public static String ArrayToString(String[] str){
		if(str.length==0)
			return null;
		
		StringBuffer sb = new StringBuffer();
		sb.append("("+str[0]);
		
		for(int i = 1; i < str.length;i++){
			
			sb.append(","+str[i]);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Role Object의 Collection을 DataForm으로 바꾼다.
	 */
	public static String roles2DataForm(Collection objects){
		// Role elements contribute getRoleId(), others their String.valueOf text; roles with IDs
		// r1 and r2 give "('r1','r2')".
		if(objects	!=	null	&&	objects.size()	>	0){
			StringBuffer sb	=	new StringBuffer();
			Iterator itr = objects.iterator();
			Object o = itr.next();
			String role	=	null;
			if(o instanceof Role)
				role	=	((Role)o).getRoleId();
			else
				role	=	String.valueOf(o);
			sb.append("('");
			sb.append(role);
			sb.append('\'');
			while(itr.hasNext()){
				o = itr.next();
				if(o instanceof Role)
					role	=	((Role)o).getRoleId();
				else
					role	=	String.valueOf(o);
				sb.append(",'");
				sb.append(role);
				sb.append('\'');
			}
			sb.append(')');
			return sb.toString();
		}
		return null;
		
	}
	
	/**
	 * 스트링 배열을 DataForm으로 바꾼다.
	 */

	public static String ArrayToDataForm(String[] roles){
		if(roles != null && roles.length > 0){
			StringBuffer sb = new StringBuffer();
			String role	=	roles[0];
			sb.append("('"+role+"'");
		
			for(int i = 1; i < roles.length; i++){
				role	=	roles[i];			
				sb.append(",'"+role+"'");
			}
			sb.append(")");
			return sb.toString();
		}
		return null;
	}

	public static String collectionToDataForm(Collection list){
		if(list	==	null	||	list.size()	==	0){
			return null;
		}
		StringBuffer sb	=	new StringBuffer();
		Iterator itr = list.iterator(); 
	
		String item   = null;

		item	=	String.valueOf(itr.next());
		sb.append("('"+item+"'");

		while(itr.hasNext()){
			sb.append(',');
			item	=	String.valueOf(itr.next());
			sb.append("'"+item+"'");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Null is appended as the text "null", giving "'null'".
	 */
	public static String StringToDataForm(String str){
		StringBuffer sb	=	new StringBuffer();
		sb.append("'");
		sb.append(str);
		sb.append("'");
		return sb.toString();
	}
}
