package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.HierarchyObjectModel;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Util;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

/**
 * A URL resource with its allowed HTTP methods and query parameters. An empty method collection
 * means any method. parseMethod produces it for null or "*", encode writes it back as "*", and
 * implies lets it cover every request.
 */
public class HttpURLObject implements HierarchyObjectModel, Serializable {
    private Map parameters;
    private Collection method;
    private URL url;
    private String id, exp, data;
    private int level;

    /**
     * 쉼표로 구분된 HTTP 요청 메소드 목록을 대문자 컬렉션으로 변환한다.
     * <code>null</code> 또는 "*"이면 빈 컬렉션을 반환한다.
     *
     * @param method 쉼표로 구분된 HTTP 요청 메소드
     * @return HTTP 요청 메소드 컬렉션
     */
    private static Collection parseMethod (String method) {
        ArrayList list = new ArrayList ();

        if (method != null && !method.equals ("*")) {
            StringTokenizer st = new StringTokenizer (method, ",");

            // Tokens are trimmed and upper-cased, so " get, Post" becomes [GET, POST]. The order
            // is kept, which matters when equals compares lists.
            while (st.hasMoreTokens ())
                list.add (st.nextToken ().trim ().toUpperCase ());

            return list;
        } else
            return list;
    }

    public HttpURLObject () {
    }

    /**
     * 새로운 <code>HttpURLObject</code> 객체를 생성한다.
     * 
     * @param id       접근 리소스 식별자
     * @param method   HTTP 요청 메소드(GET, POST, PUT, ...)
     * @param url      URL
     * @param parameters HTTP 요청 파라미터
     * @param level    접근 리소스 레벨
     * @throws IOException 
     * 입출력과 관련된 문제가 있을 경우 
     */
    public HttpURLObject (String id, Collection method, String url,
        Map parameters, int level)
        throws IOException {
        this.id = id;
        exp = id;

        this.method = method;

        this.parameters = parameters;

        // This must run before parseUrl, which puts the query pairs into this map. A map passed in
        // by the caller is kept by reference and receives those pairs too.
        if (this.parameters == null)
            this.parameters = new Hashtable ();

        this.url = parseUrl (url);
        this.level = level;
    }

    /**
     * Instantiates a new HttpURLObject.
     *
     * @param method HTTP 요청 메소드(GET, POST, PUT, ...)
     * @param url     URL
     * @throws IOException 입출력과 관련된 문제가 있을 경우 
     */
    public HttpURLObject (String method, String url)
        throws IOException 
    {
        this (Util.generateUID (url.getBytes ()), parseMethod (method), url, null, 0);
    }

    public HttpURLObject (String id, String exp, Collection method, String url, Map parameters, int level) throws IOException {
	this.id = id;
	this.exp = exp;

        this.method = method;

        this.parameters = parameters;

        // The same ordering rule applies here: parseUrl writes into this map.
        if (this.parameters == null)
            this.parameters = new Hashtable ();

        this.url = parseUrl (url);
        this.level = level;
    }

    public HttpURLObject (String id, String method, String url)
        throws IOException {
        this (id, parseMethod (method), url, null, 0);
    }

    public HttpURLObject (String id, String method, String url, Map parameters)
        throws IOException {
        this (id, parseMethod (method), url, parameters, 0);
    }

    /**
     * 직렬화 되어진 URL 객체를 설정한다.
     * 
     * @param encoded 직렬화 되어진 http URL 객체
     * @param logger 에러 출력에 사용될 Log 객체
     */
    public void decode (String encoded, Log logger) {
        // Every field is a four-digit decimal length followed by that many characters. The order
        // is id, exp, url, method, then key and value pairs to the end, and it must match encode.
        // For example, "0002ab" yields the id "ab".
        try {
            int len;
            int idx = 0;

            len = Integer.parseInt (encoded.substring (idx, idx + 4));
            idx += 4;
            id = encoded.substring (idx, idx + len);
            idx += len;

            len = Integer.parseInt (encoded.substring (idx, idx + 4));
            idx += 4;
            exp = encoded.substring (idx, idx + len);
            idx += len;

            len = Integer.parseInt (encoded.substring (idx, idx + 4));
            idx += 4;
            url = new URL (encoded.substring (idx, idx + len));
            idx += len;

            len = Integer.parseInt (encoded.substring (idx, idx + 4));
            idx += 4;
            method = parseMethod (encoded.substring (idx, idx + len));
            idx += len;

            // Parameters held before decoding are discarded, not merged.
            parameters = new Hashtable ();

            while(idx < encoded.length()){
            	len = Integer.parseInt(encoded.substring(idx, idx+4));
            	idx += 4;
            	String key = encoded.substring(idx,idx + len);
            	idx+=len;

            	// A key at the very end with no value after it is dropped.
            	if (idx < encoded.length ()) {
                	len = Integer.parseInt(encoded.substring(idx, idx+4));
                	idx += 4;
                	String value = encoded.substring(idx,idx + len);
                	idx+=len;
                	parameters.put(key, value);
            	}
            }            
        } catch (Exception e) {
            logger.error (new LogRecord (2500000,
                    Util.toString(e)));
        }
    }

    /**
     * 현재 URL 객체를 직렬화처리 한다.
     * 
     * @param logger 에러 출력에 사용될 Log 객체
     * @return 직렬화 되어진 java.lang.String 객체 메세지
     */
    public String encode (Log logger) {
        try {
            StringBuffer sb = new StringBuffer ();
            sb.append (Util.toString4Len (id.length ()));
            sb.append (id);
            sb.append (Util.toString4Len (exp.length()));
            sb.append (exp);

            String s = url.toString ();
            sb.append (Util.toString4Len (s.length ()));
            sb.append (s);

            String methodStr = null;

            // An empty method collection is written as "*", so decode restores it as empty through
            // parseMethod.
            if (method.size () == 0)
                methodStr = "*";
            else {
                Iterator itr = method.iterator ();

                if (method.size () > 0)
                    methodStr = (String)itr.next ();

                if (method.size () > 1) {
                    StringBuffer sb2 = new StringBuffer (methodStr);

                    while (itr.hasNext ()) {
                        sb2.append (',');
                        sb2.append ((String)itr.next ());
                    }

                    methodStr = sb2.toString ();
                }
            }

            sb.append (Util.toString4Len (methodStr.length ()));
            sb.append (methodStr);

            if (parameters.size () > 0) {
                Iterator itr = (parameters.keySet ()).iterator();
                String k, v;
                
                while (itr.hasNext ()) {
                    k = (String)itr.next ();
                	    
                    sb.append (Util.toString4Len (k.length ()));
                    sb.append (k);

                    v = (String)parameters.get(k);
                    sb.append (Util.toString4Len (v.length ()));
                    // An empty value writes only its length, which decode reads back as an empty
                    // string.
                    if (v.length() > 0) sb.append(v);
                }
            }

            return sb.toString ();
        } catch (Exception e) {
            logger.error (new LogRecord (2500000,
                    Util.toString(e)));
            return null;
        }
    }

    /**
     * 현재 URL 객체와 주어진 객체가 동일한 타입이고, url과 메소드의 내용이 같다면 <code>true</code>를,
     * 그렇지 않다면 <code>false</code>를 반환한다.
     * 
     * @param o 비교 대상 객체
     * @return 비교시 현재 객체와 동일하면  <code>true</code>, 그렇지 않다면
     * <code>false</code>
     */
    public boolean equals (Object o) {
        // Only the methods and the URL are compared; id, exp, parameters and level are ignored.
        // hashCode uses the same two fields.
        if (o == null || !(o instanceof HttpURLObject))
            return false;

        HttpURLObject h = (HttpURLObject)o;

        if (method.equals (h.method) && url.equals (h.getURL ()))
            return true;
        else
            return false;
    }

    public ObjectModel[] getChildren() {
        return null;
    }
    
    public String getClassification () {
        return null;
    }

    /**
     * 이 <code>HttpURLObject</code>에 관한 URL를 반환한다.
     * 
     * @return URL
     */
    public Object getData () {
        if (parameters == null || parameters.size () == 0)
            return url.toString ();
        else {
            StringBuffer sb = new StringBuffer (url.toString ());
            sb.append ('?');

            Iterator itr = (parameters.keySet ()).iterator ();
            String k;
            while (itr.hasNext ()) {
                k = (String)itr.next ();
                sb.append(k).append('=').append((String)parameters.get(k));
                if (itr.hasNext ()) sb.append('&');
            }

            return sb.toString ();
        }
    }

    /**
     * 이 <code>HttpURLObject</code>에 관한 실제 객체 ID를 반환한다.
     * 
     * @return ID
     */
    public String getExp(){
	return exp;
    }

    public String getID(){
	return id;
    }

    /**
     * 이 <code>HttpURLObject</code>에 설정되어진 HTTP 요청 메소드들을 반환한다.
     * 
     * @return HTTP 요청 메소드   
     */
    public Collection getMethods () {
        return method;
    }

    /**
     * 이 <code>HttpURLObject</code>에 설정되어진 HTTP 요청 파라미터들을 반환한다.
     * 
     * @return HTTP 요청 파라미터
     */
    public Map getParameters () {
      	return parameters;
    }

    /**
     * 이 <code>HttpURLObject</code>에 가장 근접한 상위 노드를 반환한다.<br>
     * 
     * URL이 <code>http://host/cgi-bin/editbook/chap1</code>라면
     * <code>http://host/cgi-bin/editbook</code> 객체를
     * 반환한다. 상위 경로가 없으면 <code>null</code>을 반환한다.
     * 
     * <p>
     * 현재 URL 객체의 파라미터는 상위노드 생성에 적용되어 진다.
     * </p>
     * 
     * @return 상위 노드
     */
    public ObjectModel getParent () {
        String dataStr = url.toString ();

        int p, idx;

        p = dataStr.indexOf ("://");
        if (p >= 0) p+=3;

        idx = dataStr.lastIndexOf ('/');

        if (idx < 0 || idx <= p) return null;

        try {
            return new HttpURLObject (
                id,
                method,
                dataStr.substring (0, idx),
                parameters,
                level - 1);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 이 <code>HttpURLObject</code>의 URL을 반환한다.
     * 
     * @return URL
     */
    public URL getURL () {
        return url;
    }

    /*
     * equals 메소드를 재정의 했으므로 hashCode 메소드도 재정의 한다. 허용되는 http method와
     * URL에 대한 hashcode를 더해 생성한다.
     */
    public int hashCode () {
        // java.net.URL hashCode and equals may resolve the host name, so these calls can wait on a
        // name lookup.
        return method.hashCode () + url.hashCode();
    }

    /**
     * 이 URL 객체가 주어진 URL 객체를 포함할 때 또는 그들이 같을 때 true를 반환한다.
     * <p>이때 포함될 수 있는 범위의 요건으로는 프로토콜이 같을 때, 호스트가 같을 때, 포트 번호가 같을 때, 이
     * URL에 대한 경로 명시가 요구 URL의 경로명과 비교해서 더 짧거나 같아야 한다. 즉, 요구 URL에 대해 부분 일치가
     * 있어야 한다.<br>
     * <b>예]</b> URL “http://foo.com/Blah”는 “http://foo.com/Blah/Blah2“를 포함한다.
     * </p>
     * 
     * @param oo 비교할  URL 객체
     * @return 비교
     */
    public boolean implies (ObjectModel oo) {
        if (oo == null || !(oo instanceof HttpURLObject)) return false;

        HttpURLObject h = (HttpURLObject)oo;

        // An empty collection here accepts any method. Otherwise every method of h must be listed.
        // An h with no methods is also implied, because containsAll of an empty collection is
        // true.
        if (method.size () > 0 && !method.containsAll (h.method)) {
            return false;
        }

        int port1 = h.url.getPort ();
        if (port1 < 0) port1 = h.url.getDefaultPort ();

        int port2 = url.getPort ();
        if (port2 < 0) port2 = url.getDefaultPort ();

        // The protocol is compared ignoring case, but the host is not. The path must be equal or
        // continue after a slash, so "/Blah" implies "/Blah/x" but not "/Blahx". Query parameters
        // are not compared.
        return (
            h.url.getProtocol ().equalsIgnoreCase (url.getProtocol ())
                && h.url.getHost ().equals (url.getHost ())
                && (port1 == port2)
                && (h.url.getPath ().equals (url.getPath ())
                    || h.url.getPath ().startsWith (url.getPath ().endsWith ("/") ? url.getPath () : url.getPath () + "/")));
    }

    private URL parseUrl (String url) throws IOException{

       String urlStr = url;
       if(urlStr.endsWith("/*")) urlStr = urlStr.substring(0,urlStr.length()-1);                 

       int idx, idx2;

       String query = null;

       // Text from the first ';' on is dropped from the URL, but a '?' after it still supplies the
       // query. A ';' or '?' at index 0 is not treated as a separator.
       idx = urlStr.indexOf(';');

       if(idx > 0){
           idx2 = urlStr.indexOf('?', idx + 1);       
           if(idx2 > 0 ){
               query = urlStr.substring(idx2 + 1);
           }

           urlStr = urlStr.substring(0,idx);

       } else{
           idx2 = urlStr.indexOf('?');

           if(idx2 > 0){
               query = urlStr.substring(idx2 + 1);
               urlStr = urlStr.substring(0,idx2);
           }
       }
  
       if(query != null && query.length() > 0){
           // Delimiters come back as tokens so that empty values show up. "a=1&b=&c" stores a="1"
           // and b="", and c is ignored because it has no '='. Keys and values are decoded as
           // UTF-8.
           StringTokenizer st = new StringTokenizer (query, "&=", true);      
           String current, previous = null;
            
           while (st.hasMoreTokens ()) {
               current = st.nextToken ();
               if("&".equals(current)) continue;
               if("=".equals(current)) {
                   String value = st.hasMoreTokens () ? st.nextToken () : "&";
                   if("&".equals(value)) value = "";
                   parameters.put(URLDecoder.decode(previous, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
               } else{
                   previous = current;
               }
           }           
       }
              
       // The returned URL never carries the query; its pairs live only in parameters.
       return new URL (urlStr);
    }

    public void setChildren(ObjectModel[] childrent) {
        throw new UnsupportedOperationException ();
    }

    public void setData (String data) {
        this.data = data;
    }

    public void setExp(String exp){
        this.exp = exp;
    }

    public void setID(String id){
        this.id = id;      
    }

    /**
     * 이 메소드는 지원되지 않는다. UnsupportedOperationException이 throw 된다.
     * 
     * @param parent 부모 객체
     */
    
    public void setParent(ObjectModel parent) {
        throw new UnsupportedOperationException ();
    }

    /**
     * Returns the encoded form, or null if encoding fails.
     */
    public String toString () {
        return encode (new SimpleLog (this.getClass ().getName ()));
    }
}
