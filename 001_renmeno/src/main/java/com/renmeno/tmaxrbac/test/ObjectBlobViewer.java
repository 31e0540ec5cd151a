/*
 * Reads stored objects directly over JDBC, with the same tmaxrbac.jdbc.* properties and defaults
 * as SingleConnectionPool. Each row's blob is decoded as UTF-8 text into a new instance of the
 * class named in obj_class. The id, classification and data are printed, followed by the ancestor
 * chain for a DefaultHierarchyObject.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.tmaxrbac.DefaultHierarchyObject;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class ObjectBlobViewer {
	public static void main(String[] args) {
		try {
			Class.forName(System.getProperty("tmaxrbac.jdbc.driver", "org.h2.Driver"));
			Connection con = DriverManager.getConnection(System.getProperty("tmaxrbac.jdbc.url", "jdbc:h2:./rbacdb"),System.getProperty("tmaxrbac.jdbc.userid", "sa"), System.getProperty("tmaxrbac.jdbc.passwd", ""));
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery("select obj_id, obj_val, obj_class from syskeeper_rbac_obj where obj_id like '객체%'");
			while(rs.next()) {
				rs.getString(1);
				Blob b = rs.getBlob(2);
				String cls = rs.getString(3);
				byte[] bytes = b.getBytes(1l, (int)b.length());
				// The stored class needs a public no-argument constructor for newInstance to
				// succeed.
				ObjectModel sco = (ObjectModel)Class.forName(cls).newInstance();
				sco.decode(new String(bytes, "UTF-8"), null);
				System.out.println(sco.getID()+":"+sco.getClassification()+":"+sco.getData());
				if(sco instanceof DefaultHierarchyObject) {
					DefaultHierarchyObject dh = (DefaultHierarchyObject)sco;
					StringBuffer sb = new StringBuffer();
					printParent((DefaultHierarchyObject)dh.getParent(),sb);
					System.out.println(sb.toString());
				}
			}
			con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends " > id" for p and recurses on its parent until null, so a parent A whose own parent
	 * is B yields " > A > B".
	 */
	static void printParent(DefaultHierarchyObject p, StringBuffer sb) {
		if(p!=null) {
			sb.append(" > ");
			sb.append(p.getID());
			printParent((DefaultHierarchyObject)p.getParent(),sb);
		}else {
			return;
		}
	}
}
