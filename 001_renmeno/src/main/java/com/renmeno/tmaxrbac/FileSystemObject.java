/*
 * Represents a file or directory path on a host as a protection object whose classification is the
 * hostname. Paths are stored without a trailing separator. getParent derives the enclosing
 * directory by cutting the path at the last separator. implies lets a directory cover its own path
 * and any path beneath it on the same host, unless that path has a ".." segment. encode and decode
 * use a length-prefixed text layout, and equals and hashCode use hostname, isFile and path but not
 * id or exp.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.HierarchyObjectModel;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Util;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

public class FileSystemObject implements HierarchyObjectModel, Serializable {

	private String hostname = "";
	private String id;
	private String exp;
	private String data;
	private char fileSeparator;
	/**
	 * Depth value that getParent lowers by one; it is not part of the encoded form.
	 */
	private int level;
	private boolean isFile;

	public FileSystemObject() {
		this.id = "";
		this.data = "";
	}

	/**
	 * file must be non-null because its bytes are read to make the id before the target
	 * constructor's null checks run.
	 */
	public FileSystemObject(String hostname, boolean isFile, String file,
			char fileSeparator) {

		this(hostname, Util.generateUID(file.getBytes()), isFile, file,
				fileSeparator, 0);

	}

	public FileSystemObject(String hostname, String id, boolean isFile,
			String file, char fileSeparator) {
		this(hostname, id, isFile, file, fileSeparator, 0);
	}

	/**
	 * exp is set to id. Only one trailing separator is stripped, so "/a/b/" becomes "/a/b", "/"
	 * becomes "", and "/a//" becomes "/a/".
	 */
	public FileSystemObject(String hostname, String id, boolean isFile,
			String file, char fileSeparator, int level) {
		this.hostname = hostname;
		this.level = level;

		this.id = id;
		this.exp = id;
		this.isFile = isFile;
		this.data = file;
		this.fileSeparator = fileSeparator;

		if (this.hostname == null)
			this.hostname = "";
		if (this.id == null)
			this.id = "";
		if (this.data == null)
			this.data = "";
		if (this.data.length() > 0
				&& this.data.charAt(this.data.length() - 1) == this.fileSeparator)
			this.data = this.data.substring(0, this.data.length() - 1);
	}

	/**
	 * Unlike the other constructors, exp is not defaulted when null, and a null exp makes encode
	 * log an error and return null.
	 */
	public FileSystemObject(String hostname, String id, String exp,
			boolean isFile, String file, char fileSeparator, int level) {
		this.hostname = hostname;
		this.level = level;
		this.id = id;
		this.exp = exp;
		this.isFile = isFile;
		this.data = file;
		this.fileSeparator = fileSeparator;
		if (this.hostname == null)
			this.hostname = "";
		if (this.id == null)
			this.id = "";
		if (this.data == null)
			this.data = "";
		if (this.data.length() > 0
				&& this.data.charAt(this.data.length() - 1) == this.fileSeparator)
			this.data = this.data.substring(0, this.data.length() - 1);
	}

	public ObjectModel[] getChildren() {
		return null;
	}

	public boolean isFile() {
		return isFile;
	}

	/**
	 * Cuts at the last separator and keeps the child's host and id. For example, "/a/b" gives
	 * directory "/a" at level-1, "/a" gives "", and a path with no separator, or "", gives null.
	 */
	public ObjectModel getParent() {
		String _data = data.toString();
		int idx = _data.lastIndexOf(fileSeparator);
		if (idx >= 0)
			return new FileSystemObject(hostname, id, false, _data.substring(0,
					idx), fileSeparator, level - 1);
		else
			return null;
	}

	/**
	 * The layout is a four-character length then the hostname, the same for id and exp, one
	 * character that is '1' for a file, a length then the path, and finally the separator. On a
	 * parse failure the error is logged with code 2500000, and fields read so far keep their new
	 * values.
	 */
	public void decode(String encoded, Log logger) {
		try {
			int idx = 0;
			int len = Integer.parseInt(encoded.substring(idx, idx + 4));
			idx += 4;
			hostname = encoded.substring(idx, idx + len);
			idx += len;
			len = Integer.parseInt(encoded.substring(idx, idx + 4));
			idx += 4;
			id = encoded.substring(idx, idx + len);
			idx += len;
			len = Integer.parseInt(encoded.substring(idx, idx + 4));
			idx += 4;
			exp = encoded.substring(idx, idx + len);
			idx += len;
			isFile = encoded.charAt(idx) == '1';
			idx++;
			len = Integer.parseInt(encoded.substring(idx, idx + 4));
			idx += 4;
			data = encoded.substring(idx, idx + len);
			idx += len;
			fileSeparator = encoded.charAt(idx);
		} catch (Exception e) {
			logger.error(new LogRecord(2500000, Util
					.toString(e)));
		}
	}

	/**
	 * The layout matches what decode reads, with isFile written as '1' or '0'. Any exception, such
	 * as a null exp, is logged and null is returned.
	 */
	public String encode(Log logger) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(Util.toString4Len(hostname.length()));
			sb.append(hostname);
			sb.append(Util.toString4Len(id.length()));
			sb.append(id);
			sb.append(Util.toString4Len(exp.length()));
			sb.append(exp);
			sb.append(isFile ? 1 : 0);
			sb.append(Util.toString4Len(data.length()));
			sb.append(data);
			sb.append(fileSeparator);
			return sb.toString();
		} catch (Exception e) {
			logger.error(new LogRecord(2500000, Util
					.toString(e)));
			return null;
		}
	}

	public String getClassification() {
		return hostname;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public char getFileSeparator() {
		return fileSeparator;
	}

	public Object getData() {
		return data;
	}

	public String getID() {
		return id;
	}

	public String getExp() {
		return exp;
	}

	/**
	 * Only a directory can imply, and only paths on the same host.
	 */
	public boolean implies(ObjectModel om) {
		if (om == null || !(om instanceof FileSystemObject))
			return false;

		FileSystemObject fso = (FileSystemObject) om;

		return (hostname.equals(fso.getClassification()) && !isFile
				&& isWithin(String.valueOf(fso.getData())));
	}

	/**
	 * The rest check stops "/a" from covering "/ab". Each segment of the rest is then scanned for
	 * "..". For example, with data "/a", the path "/a/b/../c" gives the rest "/b/../c" and is
	 * rejected at "..". With data "", every path on the host passes the prefix check.
	 */
	private boolean isWithin(String path) {
		if (!path.startsWith(data))
			return false;
		String rest = path.substring(data.length());
		if (data.length() > 0 && rest.length() > 0
				&& rest.charAt(0) != fileSeparator)
			return false;
		int start = 0;
		while (start <= rest.length()) {
			int end = rest.indexOf(fileSeparator, start);
			if (end < 0)
				end = rest.length();
			if (rest.substring(start, end).equals(".."))
				return false;
			start = end + 1;
		}
		return true;
	}

	/**
	 * A parent is always derived from the path, so it cannot be set, and children are not
	 * modelled.
	 */
	public void setParent(ObjectModel parent) {
		throw new UnsupportedOperationException();
	}

	public void setChildren(ObjectModel[] childrent) {
		throw new UnsupportedOperationException();
	}

	public String toString() {
		return encode(new SimpleLog(getClass().getName()));
	}

	/**
	 * id and exp are ignored, so two objects for the same host, kind and path are equal even if
	 * their ids differ.
	 */
	public boolean equals(Object o) {
		if (o == null || !(o instanceof FileSystemObject))
			return false;

		FileSystemObject fso = (FileSystemObject) o;
		return hostname.equals(fso.getClassification()) && isFile == fso.isFile
				&& data.equals(fso.getData());
	}

	public int hashCode() {
		// same fields as equals, so equal objects hash alike
		return hostname.hashCode() + (isFile ? 1 : 0) + data.hashCode();
	}

}
