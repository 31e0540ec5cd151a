/*
 * Represents a file or folder on a named host as an object model, identified for equality by host,
 * file flag and path, with a string encoding for storage. Paths are kept without a trailing
 * separator. implies() treats a folder as covering itself and every path beneath it on the same
 * host, and getParent() moves one separator up. encode() and decode() write and read the same
 * length-prefixed layout, and toString() returns that encoding.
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
	/**
	 * exp equals id except when the seven-argument constructor or decode sets it separately.
	 */
	private String id, exp;
	private String data;
	private char fileSeparator;
	private int level;
	private boolean isFile;

	public FileSystemObject() {
		id = "";
		data = "";
	}

	/**
	 * @param _hostname host name
	 * @param _isFile true means file, false means folder.
	 * @param _id file path; its UID becomes the object id
	 * @param _fileSeparator file separator
	 */
	public FileSystemObject(String _hostname, boolean _isFile, String _id, char _fileSeparator) {
		// The object id is produced by Util.generateUID from the path's bytes in the platform
		// default charset, and the level starts at 0.
		this( _hostname, Util.generateUID(_id.getBytes()), _isFile, _id, _fileSeparator, 0);
	}

	/**
	 * @param _hostname host name
	 * @param id object id
	 * @param _isFile true means file, false means folder.
	 * @param _id file path
	 * @param _fileSeparator file separator
	 */
	public FileSystemObject(String _hostname, String id, boolean _isFile, String _id, char _fileSeparator) {
		this( _hostname, id, _isFile, _id, _fileSeparator, 0);
	}

	/**
	 * @param _hostname host name
	 * @param _oid object id
	 * @param _isFile true means file, false means folder.
	 * @param _id file path
	 * @param _fileSeparator file separator
	 * @param _level level
	 */
	public FileSystemObject(String _hostname, String _oid, boolean _isFile, String _id, char _fileSeparator, int _level) {
		hostname = _hostname;
		level = _level;
		id = _oid;
		exp = _oid;
		isFile = _isFile;
		data = _id;
		fileSeparator = _fileSeparator;

		if (hostname==null) hostname = "";
		if (id==null) id = "";
		if (data==null) data = "";

		// Strips one trailing separator so that "/a/b/" and "/a/b" nest and compare alike. A lone
		// "/" becomes the empty path, which implies() treats as the host root.
		if (data.length() > 0  && data.charAt(data.length() - 1) == fileSeparator) data = data.substring(0, data.length() - 1);
	}

	public FileSystemObject(String _hostname, String _oid, String _exp, boolean _isFile, String _data, char _fileSeparator, int _level) {
		hostname = _hostname;
		level = _level;
		id = _oid;
		exp = _exp;
		isFile = _isFile;
		data = _data;
		fileSeparator = _fileSeparator;

		if (hostname==null) hostname = "";
		if (id==null) id = "";
		if (data==null) data = "";

		if (data.length() > 0  && data.charAt(data.length() - 1) == fileSeparator) data = data.substring(0, data.length() - 1);
	}


	public ObjectModel[] getChildren() {
		return null;
	}
	public boolean isFile() {
		return isFile;
	}
	public ObjectModel getParent() {
		String _data = data.toString();
		int idx = _data.lastIndexOf(fileSeparator);
		if (idx >= 0) {
			// Example: "/a/b" gives folder "/a" one level up, and "/a" gives "". The empty path
			// holds no separator, so its parent is null. The parent keeps this object's id.
			return new FileSystemObject(hostname, id, false, _data.substring(0, idx), fileSeparator, level - 1);
		}
		return null;
	}

	public void decode(String s, Log logger) {

		try {
			int idx = 0;
			// Each length is four characters parsed as an integer, the flag is one character with
			// '1' meaning file, and the separator is the last character. On malformed input the
			// error is logged, and any fields already read keep their new values.
			int len = Integer.parseInt(s.substring(idx, idx + 4));
			idx += 4;

			hostname = s.substring(idx, idx + len);
			idx += len;

			len = Integer.parseInt(s.substring(idx, idx + 4));
			idx += 4;
			id = s.substring(idx, idx + len);
			idx += len;
			len = Integer.parseInt(s.substring(idx, idx + 4));
			idx += 4;
			exp = s.substring(idx, idx + len);
			idx += len;
			isFile = (s.charAt(idx) == '1');
			idx += 1;
			len = Integer.parseInt(s.substring(idx, idx + 4));
			idx += 4;
			data = s.substring(idx, idx + len);
			idx += len;

			fileSeparator = s.charAt(idx);
		}
		catch(Exception e) {
			logger.error(new LogRecord(2500000, Util.toString(e)));
		}
	}

	public String encode(Log logger) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(Util.toString4Len(hostname.length()));
			sb.append(hostname);
			sb.append(Util.toString4Len(id.length()));
			sb.append(id);
			sb.append(Util.toString4Len(exp.length()));
			sb.append(exp);
			sb.append(isFile? 1: 0);
			sb.append(Util.toString4Len(data.length()));
			sb.append(data);

			sb.append(fileSeparator);
			return sb.toString();
		}
		catch(Exception e) {
			logger.error(new LogRecord(2500000, Util.toString(e)));
		}
		// Null is returned only after an exception has been logged.
		return null;
	}

	public String getClassification() {
		return hostname;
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

	public boolean implies(ObjectModel om) {
		if (om != null && om instanceof FileSystemObject) {
			FileSystemObject fso = (FileSystemObject)om;
			// Only a folder implies anything; a file implies nothing, not even an equal file.
			return hostname.equals(fso.getClassification()) && !isFile && isWithinFolder(String.valueOf(fso.getData()));
		}
		return false;
	}

	private boolean isWithinFolder(String path) {
		// Example: folder "/a" implies "/a" and "/a/b" but not "/ab", because the prefix must
		// include the separator.
		if (data.length() == 0 || path.equals(data)) return true;
		return path.startsWith(data + fileSeparator);
	}

	public void setParent(ObjectModel parent) {
		throw new UnsupportedOperationException();
	}

	public void setChildren(ObjectModel[] ommc) {
		throw new UnsupportedOperationException();
	}

	public String toString() {
		return encode(new SimpleLog(getClass().getName()));
	}

	public boolean equals(Object o) {
		if (o != null && o instanceof FileSystemObject) {
			FileSystemObject fso = (FileSystemObject)o;
			// Equality ignores id, exp and level, and hashCode uses the same three fields, so
			// equal objects hash alike.
			return hostname.equals(fso.getClassification()) && isFile == fso.isFile && data.equals(fso.getData());
		}
		return false;
	}

	public int hashCode() {
		return hostname.hashCode() + (isFile?1:0) + data.hashCode();
	}
}
