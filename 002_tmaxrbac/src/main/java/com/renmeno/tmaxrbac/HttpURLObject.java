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
 * <p/>
 * Title: Hierarchical HTTP URL Object Model
 * </p>
 * <p/>
 * <p/>
 * Description:
 * </p>
 * The structure of hierarchical Http Url object is as follows.
 * <p/>
 * http://<host>:<port>/{parent-resource-space}*
 * </p>
 * To define a child object with resource name, 'ChildA', define naming as follows.
 * <p/>
 * http://<host>:<port>/{parent-resource-space}/ChildA
 * </p>
 *
 * @see com.renmeno.ansirbac.ObjectModel
 */
public class HttpURLObject implements HierarchyObjectModel, Serializable {
    /**
     * Query parameters keyed by decoded name. Every constructor except the no-argument one, and
     * decode, leave this non-null.
     */
    private Map parameters;
    private Collection method;
    private java.net.URL url;
    private String name;
    private String exp;
    private int level;

    /**
     * Constructor of hierarchical http resource objcet.
     *
     * @param method the comma separated http method names.
     * @param url    the url
     * @throws java.io.IOException decoding error
     */
    public HttpURLObject(String method, String url) throws IOException {
        this(com.renmeno.ansirbac.Util.generateUID(url.getBytes()), parseMethod(method), url, null, 0);
    }

    /**
     * Constructor of hierarchical http resource objcet.
     *
     * @param id     the object identifier
     * @param method the comma separated http method names.
     * @param url    the url
     * @throws java.io.IOException decoding error
     */
    public HttpURLObject(String id, String method, String url) throws IOException {
        this(id, parseMethod(method), url, null, 0);
    }

    /**
     * Constructor of hierarchical http resource objcet.
     *
     * @param id     the object identifier
     * @param method the comma separated http method names.
     * @param url    the url
     * @param params the parameters
     * @throws java.io.IOException decoding error
     */
    public HttpURLObject(String id, String method, String url, Map params) throws IOException {
        this(id, parseMethod(method), url, params, 0);
    }

    /**
     * Constructor of hierarchical http resource objcet.
     *
     * @param method the collection of http method names.
     * @param url    the url
     * @param params the parameters
     * @throws java.io.IOException decoding error
     */
    public HttpURLObject(String id, Collection method, String url, Map params, int level) throws IOException {
        // Here the id serves as both name and expression.
        this.name = id;
        this.exp = id;
        this.method = method;
        this.parameters = params;
        // A null map becomes an empty Hashtable. A caller's map is kept as-is and receives the
        // parsed query parameters. Hashtable rejects null keys and values.
        if (this.parameters == null) this.parameters = new Hashtable();
        // parseUrl writes query parameters into this.parameters, so the map must be assigned
        // before this call.
        this.url = parseUrl(url);
        // The level is kept only in memory. encode does not write it and decode does not restore
        // it.
        this.level = level;
    }

    /**
     * Constructor of hierarchical http resource objcet.
     *
     * @param method the collection of http method names.
     * @param url    the url
     * @param params the parameters
     * @throws java.io.IOException decoding error
     */
    public HttpURLObject(String id, String exp, Collection method, String url, Map params, int level) throws IOException {
        this.name = id;
        this.exp = exp;
        this.method = method;
        this.parameters = params;
        if (this.parameters == null) this.parameters = new Hashtable();
        this.url = parseUrl(url);
        this.level = level;
    }

    /**
     * Constructor of hierarchical http resource objcet.
     */
    public HttpURLObject() {

    }

    /**
     * return child model objects; always null.
     *
     * @return child model objects.
     * @see com.renmeno.ansirbac.ObjectModel
     */
    @Override
    public ObjectModel[] getChildren() {
        // HTTP URL objects keep no child list. Ancestors are derived from the path in getParent.
        return null;
    }

    /**
     * return parent model object.
     *
     * @return parent model object.
     * @see com.renmeno.ansirbac.ObjectModel
     */
    @Override
    public ObjectModel getParent() {
        String _data = url.toString();
        int p = _data.indexOf("://");
        if (p >= 0) {
            // The search is skipped past "://" so the scheme's own slashes are never taken as a
            // path separator.
            p = p + 3;
        }

        int idx = _data.lastIndexOf((int) '/');
        // If the last '/' falls inside "://", there is no parent. Without a scheme, p is -1 and
        // any '/' splits.
        if (idx < 0 || idx <= p) return null;

        try {
            // The parent shares this object's parameters map instance, keeps the same name and
            // methods, and is one level lower.
            return new HttpURLObject(name, method, _data.substring(0, idx), parameters, level - 1);
        } catch (IOException e) {
            // A parent string that cannot form a URL is treated as having no parent.
            return null;
        }
    }

    /**
     * Decode the object.
     *
     * @param encoded encoded value.
     * @see com.renmeno.ansirbac.ObjectModel
     */
    @Override
    public void decode(String encoded, Log logger) {
        // The format is a four-character decimal length followed by that many characters, for
        // name, exp, url and method in turn, then key/value pairs to the end. For example, name
        // "ab" is read from "0002ab". Each field is limited to 9999 characters.
        try {
            int idx = 0;
            int len = Integer.parseInt(encoded.substring(idx, idx + 4));
            idx += 4;
            this.name = encoded.substring(idx, idx + len);
            idx += len;

            len = Integer.parseInt(encoded.substring(idx, idx + 4));
            idx += 4;
            this.exp = encoded.substring(idx, idx + len);
            idx += len;

            len = Integer.parseInt(encoded.substring(idx, idx + 4));
            idx += 4;
            this.url = new URL(encoded.substring(idx, idx + len));
            idx += len;

            len = Integer.parseInt(encoded.substring(idx, idx + 4));
            idx += 4;
            // A method field of "*" decodes to the empty list, which means any method.
            this.method = parseMethod(encoded.substring(idx, idx + len));
            idx += len;

            // Decoding replaces the parameters rather than merging with existing ones.
            this.parameters = new Hashtable();

            while (idx < encoded.length()) {
                len = Integer.parseInt(encoded.substring(idx, idx + 4));
                idx += 4;
                String _key = encoded.substring(idx, idx + len);
                idx += len;

                // A trailing key with no value after it is dropped.
                if (idx < encoded.length()) {
                    len = Integer.parseInt(encoded.substring(idx, idx + 4));
                    idx += 4;
                    String _value = encoded.substring(idx, idx + len);
                    idx += len;

                    this.parameters.put(_key, _value);
                }
            }
        } catch (Exception e) {
            // On a malformed string the error is logged. Fields already read stay set and the rest
            // are left unchanged.
            logger.error(new LogRecord(2500000, com.renmeno.ansirbac.Util.toString(e)));
        }
    }

    /**
     * Encode the object.
     *
     * @return encoded value.
     */
    @Override
    public String encode(Log logger) {
        try {
            StringBuffer sb = new StringBuffer();

            sb.append(com.renmeno.ansirbac.Util.toString4Len(name.length()));
            sb.append(name);
            sb.append(com.renmeno.ansirbac.Util.toString4Len(exp.length()));
            sb.append(exp);

            String s = url.toString();
            sb.append(com.renmeno.ansirbac.Util.toString4Len(s.length()));
            sb.append(s);

            String __method = null;

            // An empty method set is written as "*", which parseMethod reads back as the empty
            // set.
            if (method.size() == 0) {
                __method = "*";
            } else {
                Iterator itr = method.iterator();

                if (method.size() > 0) {
                    __method = (String) itr.next();
                }

                if (method.size() > 1) {
                    StringBuffer sb2 = new StringBuffer(__method);

                    while (itr.hasNext()) {
                        sb2.append(',');
                        sb2.append((String) itr.next());
                    }
                    __method = sb2.toString();
                }
            }
            sb.append(com.renmeno.ansirbac.Util.toString4Len(__method.length()));
            sb.append(__method);

            // Pairs are written in the map's keySet order, which the map decides.
            if (parameters.size() > 0) {
                Iterator itr = parameters.keySet().iterator();

                while (itr.hasNext()) {
                    String k = (String) itr.next();
                    sb.append(com.renmeno.ansirbac.Util.toString4Len(k.length()));
                    sb.append(k);

                    // Values must be Strings. Any other type throws, which is caught below, so
                    // encode returns null.
                    String v = (String) parameters.get(k);
                    sb.append(com.renmeno.ansirbac.Util.toString4Len(v.length()));

                    // An empty value is written as its length alone, which decode reads back as
                    // "".
                    if (v.length() > 0) {
                        sb.append(v);
                    }
                }
            }
            return sb.toString();
        } catch (Exception e) {
            logger.error(new LogRecord(2500000, com.renmeno.ansirbac.Util.toString(e)));
            // On failure the result is null, and so is toString.
            return null;
        }
    }

    /**
     * return the classification of the current objects which incorporate similar data
     * that can be added to permissions instead of adding permission to each data.
     *
     * @return classification of data.
     */
    @Override
    public String getClassification() {
        return null;
    }

    /**
     * Get privileged data object, which is protected.
     *
     * @return data object.
     */
    @Override
    public Object getData() {
        if (parameters == null || parameters.size() == 0) return url.toString();

        StringBuffer sb = new StringBuffer(url.toString());
        sb.append('?');

        Iterator itr = parameters.keySet().iterator();

        while (itr.hasNext()) {
            String k = (String) itr.next();

            sb.append(k);
            sb.append('=');
            sb.append((String) parameters.get(k));

            if (itr.hasNext()) {
                sb.append('&');
            }
        }

        return sb.toString();
    }

    public URL getURL() {
        return url;
    }

    public Collection getMethods() {
        return method;
    }

    public Map getParameters() {
        return parameters;
    }

    public String getID() {
        return this.name;
    }

    public String getExp() {
        return this.exp;
    }

    /**
     * A null or "*" value gives an empty list, meaning any method. Tokens are trimmed and
     * upper-cased, so " get, post" gives [GET, POST].
     */
    private static Collection parseMethod(String method) {
        ArrayList list = new ArrayList();

        if (method == null || method.equals("*")) {
            return list;
        }

        StringTokenizer st = new StringTokenizer(method, ",");

        while (st.hasMoreTokens()) {
            list.add(st.nextToken().trim().toUpperCase());
        }

        return list;
    }

    private URL parseUrl(String url) throws IOException {
        String _url = url;

        if (_url.endsWith("/*")) {
            _url = _url.substring(0, _url.length() - 1);
        }

        String query = null;

        // parse URL
        int idx = _url.indexOf((int) ';');

        if (idx > 0) {
            int idx2 = _url.indexOf((int) '?', idx + 1);

            if (idx2 > 0) {
                query = _url.substring(idx2 + 1);
            }
            _url = _url.substring(0, idx);
        } else {
            int idx2 = _url.indexOf((int) '?');

            if (idx2 > 0) {
                query = _url.substring(idx2 + 1);
                _url = _url.substring(0, idx2);
            }
        }

        if (query != null && query.length() > 0) {
            // The delimiters are returned as tokens, so "a=1&b=&c" gives a→"1" and b→"". "c" has
            // no '=' and is not stored.
            StringTokenizer st = new StringTokenizer(query, "&=", true);

            String previous = null;
            String current;

            while (st.hasMoreTokens()) {
                current = st.nextToken();

                if ("&".equals(current)) {
                    continue;
                }
                if ("=".equals(current)) {
                    String _value = st.hasMoreTokens() ? st.nextToken() : "";
                    if ("&".equals(_value)) {
                        _value = "";
                    }
                    // Keys and values are UTF-8 decoded. A repeated key keeps its last value.
                    parameters.put(URLDecoder.decode(previous, "UTF-8"), URLDecoder.decode(_value, "UTF-8"));
                } else {
                    previous = current;
                }

            }
        }

        // A MalformedURLException here is reported as the declared IOException.
        return new URL(_url);
    }

    /**
     * return true if given object is implied by this object.
     *
     * @param om object model.
     * @see com.renmeno.ansirbac.ObjectModel
     */
    @Override
    public boolean implies(ObjectModel om) {
        // Only another HttpURLObject can be implied. Parameters are not compared.
        if (om == null) {
            return false;
        }

        if (om instanceof HttpURLObject) {
            HttpURLObject h = (HttpURLObject) om;

            // An empty method set on this object grants every method. Otherwise the other object
            // must name at least one method, all of them among this object's methods.
            if (!this.method.isEmpty() && (h.method.isEmpty() || !this.method.containsAll(h.method))) {
                return false;
            }

            int port1 = h.url.getPort();
            if (port1 < 0) {
                port1 = h.url.getDefaultPort();
            }

            int port2 = this.url.getPort();
            if (port2 < 0) {
                port2 = this.url.getDefaultPort();
            }

            // The protocol is compared ignoring case. The host is compared as written.
            if (h.url.getProtocol().equalsIgnoreCase(this.url.getProtocol())
                    && h.url.getHost().equals(this.url.getHost()) && port1 == port2) {
                String _path = this.url.getPath();
                String _other = h.url.getPath();
                // The path must match exactly or continue at a '/' boundary. "/a" implies "/a" and
                // "/a/b" but not "/ab".
                return _other.equals(_path) || _other.startsWith(_path.endsWith("/") ? _path : _path + "/");
            }
        }

        return false;
    }

    /**
     * Returns the encoded form of this object.
     *
     * @return encoded value.
     */
    @Override
    public String toString() {
        // The result is the encoded form, logging through a fresh SimpleLog. It is null if
        // encoding fails.
        return encode(new SimpleLog(this.getClass().getName()));
    }

    @Override
    public void setParent(ObjectModel parent) {
        // The hierarchy is computed from the URL path, so it cannot be set.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setChildren(ObjectModel[] childrent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof HttpURLObject) {
            HttpURLObject h = (HttpURLObject) o;

            // Methods are compared with the collection's own equals, which for an ArrayList
            // depends on order. URL.equals may resolve host names.
            if (this.method.equals(h.method) && this.url.equals(h.getURL())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return method.hashCode() + name.hashCode();
    }
}
