/*
 * Reads a namespaced XML configuration for a user/group change watcher and a resource change
 * watcher, and turns it into scheduler tasks. The three init overloads narrow an InputStream to a
 * Document to its root element. The root-element overload handles each watcher section that
 * appears at most once: it instantiates the section's legacy adapter by class name, stores running
 * times and notifiers in hashtables keyed by the watcher class name, loads a
 * TmaxRBACInstanceFactory from a file path, and registers a connection pool with it. getTasks and
 * getRunningTime only read that state, so init must run first. The resource section runs after the
 * user/group section and reassigns the shared factory field.
 */
package com.renmeno.tmaxrbac.util;

import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.interfaces.ConnectionPool;
import com.renmeno.tmaxrbac.legacy.LegacyInfoAdapter;
import com.renmeno.tmaxrbac.legacy.LegacyResourceAdapter;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <tt>ChangeWatcherConf</tt> is a class that implements <tt>SchedulerConf</tt> interface.
 * It reads configuration XML information from <tt>InputStream</tt> or <tt>Document</tt> object
 * given when <tt>init</tt> method is called.
 * By calling <tt>init</tt> method first, all configuration information set to instance
 * of <tt>ChangeWatcherConf</tt>.
 * This class manages every informations about <tt>ChangeWatcher</tt>.
 */
public class ChangeWatcherConf implements SchedulerConf {
    /**
     * Namespace URI that every element lookup in this class matches against; elements in any other
     * namespace are not found.
     */
    public static final String NS = "http://renmeno.com/tmaxrbac/jaxb/changewatcher";
    private LegacyInfoAdapter legacyInfoAdapter;
    private LegacyResourceAdapter legacyResourceAdapter;
    private DefaultRBACRepository userGroup_defaultRBACRepository;
    private DefaultRBACRepository resource_defaultRBACRepository;
    private TmaxRBACInstanceFactory factory;
    /**
     * Maps a watcher class name to a List of Once or DayTime entries, filled by _initRunning.
     */
    private Hashtable times = new Hashtable();
    /**
     * Maps a watcher class name to a List of Notifier objects; a key is present only when at least
     * one notifier was configured.
     */
    private Hashtable notifiers = new Hashtable();

    /**
     * returns the running time of the <tt>Task</tt> with the given name.
     * <p/>
     *
     * @param taskName the name of a <tt>Task</tt>
     * @return a <tt>Collection</tt> containing all running times for the given <tt>Task</tt>
     */
    public Collection getRunningTime(String taskName) {
        // The key is a watcher class name such as UserGroupChangeWatcher.class.getName(); any
        // other name returns null. A section that was initialised always has an entry, because
        // _initRunning stores a single Once when no watchingtime is given.
        return (Collection) times.get(taskName);
    }

    /**
     * returns a <tt>Collection</tt> of all configured <tt>Task</tt>s.
     *
     * @return a <tt>Collection</tt> of <tt>Task</tt>s
     */
    public Collection getTasks() {
        // A watcher is built only when its adapter and the factory are both set; fresh watcher
        // instances are created on every call.
        UserGroupChangeWatcher ugcw = null;
        if (legacyInfoAdapter != null && factory != null) {
            ugcw = new UserGroupChangeWatcher(legacyInfoAdapter, factory);
            // Passes null when no notifiers were configured for this watcher.
            ugcw.setNotifier((Collection) notifiers.get(UserGroupChangeWatcher.class.getName()));
        }
        ResourceChangeWatcher rcw = null;
        if (legacyResourceAdapter != null && factory != null) {
            rcw = new ResourceChangeWatcher(legacyResourceAdapter, factory);
        }
        // Each returned list is fixed-size or immutable, so callers cannot add to it.
        if (ugcw != null && rcw != null)
            return Arrays.asList(new Task[]{ugcw, rcw});
        else if (ugcw != null)
            return Collections.singletonList(ugcw);
        else if (rcw != null) {
            return Collections.singletonList(rcw);
        } else
            return Collections.EMPTY_LIST;
    }

    /**
     * gets the <tt>LegacyInfoAdapter</tt> that reads information about Users or Groups.
     * <p/>
     *
     * @return <tt>LegacyInfoAdapter</tt> that reads information about Users or Groups
     */
    public LegacyInfoAdapter getLegacyInfoAdapter() {
        return legacyInfoAdapter;
    }

    /**
     * gets the <tt>LegacyResourceAdapter</tt> that reads information about resources.
     * <p/>
     *
     * @return <tt>LegacyResourceAdapter</tt> that reads information about resources
     */
    public LegacyResourceAdapter getLegacyResourceAdapter() {
        return legacyResourceAdapter;
    }

    /**
     * gets the <tt>DefaultRBACRepository</tt> that reads information about Users or Groups
     * from Tmax-RBAC database.
     * <p/>
     *
     * @return <tt>DefaultRBACRepository</tt> that reads information about Users or Groups
     */
    public DefaultRBACRepository getDefaultRBACRepositoryForUserGroup() {
        return userGroup_defaultRBACRepository;
    }

    /**
     * gets the <tt>DefaultRBACRepository</tt> that reads information about resources
     * from Tmax-RBAC database.
     * <p/>
     *
     * @return <tt>DefaultRBACRepository</tt> that reads information about resources
     */
    public DefaultRBACRepository getDefaultRBACRepositoryForResource() {
        return resource_defaultRBACRepository;
    }

    /**
     * Initialises configuration information using configuration XML in the form of
     * <tt>InputStream</tt> object. Configuration XML object that is needed for
     * <tt>ChangeWatcher</tt> will be built by this method and invoked again
     * internally to initialize the given XML document.
     * <p/>
     *
     * @param in a configuration XML document in the form of <tt>InputStream</tt> object
     * @throws Exception if invalid configuration XML has been given
     */
    public void init(InputStream in) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed because every lookup uses getElementsByTagNameNS and the
        // root check uses getNamespaceURI; without it these lookups would not match the
        // configuration's elements.
        dbf.setNamespaceAware(true);
        // external entities are never resolved
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // With this Xerces feature off, a DOCTYPE that points at an external DTD does not make the
        // parser load it.
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // Parse errors propagate to the caller as exceptions.
        init(db.parse(in));
    }

    /**
     * Initialises configuration information using configuration XML in the form of
     * <tt>Document</tt> object. The root element of the given document is
     * used to initialize the configuration.
     * <p/>
     *
     * @param doc a configuration XML document in the form of <tt>Document</tt> object
     * @throws Exception if invalid configuration XML has been given
     */
    public void init(Document doc) throws Exception {
        init(doc.getDocumentElement());
    }

    /**
     * Initialises configuration information using configuration XML that has
     * already been parsed. If invalid XML is given, <tt>Exception</tt> will be thrown.
     * <p/>
     *
     * @param documentE root element of the parsed configuration XML
     * @throws Exception if invalid configuration XML has been given
     */
    public void init(Element documentE) throws Exception {
        // parsing ChangeWatcher info
        if (documentE.getNodeName().equals("tasks") == false
                || documentE.getNamespaceURI().equals(NS) == false)
            throw new Exception("invalid ChangeWatcher configuration xml:invalid root element");

        // The tag's local name is the watcher's fully qualified class name. getElementsByTagNameNS
        // searches all descendants, not only direct children, so a nested match also counts.
        NodeList nl = documentE.getElementsByTagNameNS(NS, UserGroupChangeWatcher.class.getName());
        // An empty list means the section is absent and is skipped without error.
        if (nl != null) {
            if (nl.getLength() > 1)
                throw new Exception("invalid ChangeWatcher configuration xml:more than one " + UserGroupChangeWatcher.class.getName());
            else if (nl.getLength() == 1)
                _initUserGroup((Element) nl.item(0));
        }

        // Processed second, so the factory this section creates replaces the one from the
        // user/group section.
        nl = documentE.getElementsByTagNameNS(NS, ResourceChangeWatcher.class.getName());
        if (nl != null) {
            if (nl.getLength() > 1)
                throw new Exception("invalid ChangeWatcher configuration xml:more than one " + ResourceChangeWatcher.class.getName());
            else if (nl.getLength() == 1)
                _initResource((Element) nl.item(0));
        }
    }

    /**
     * Maps a case-insensitive day name to 0 for everyday, or to 1 through 7 for Sunday through
     * Saturday (the same order as java.util.Calendar's day constants). For example, "Monday"
     * becomes "monday" and then 2. Null or an unknown name gives -1, which _initRunning rejects.
     */
    private int parseDay(String value) {
        if (value == null)
            return -1;
        String s = value.toLowerCase();
        if ("everyday".equals(s))
            return 0;
        else if ("sunday".equals(s))
            return 1;
        else if ("monday".equals(s))
            return 2;
        else if ("tuesday".equals(s))
            return 3;
        else if ("wednesday".equals(s))
            return 4;
        else if ("thursday".equals(s))
            return 5;
        else if ("friday".equals(s))
            return 6;
        else if ("saturday".equals(s))
            return 7;
        else
            return -1;
    }

    /**
     * Converts "hh:mm" to minutes after midnight. For example, "09:30" gives 9*60+30 = 570 and
     * "23:59" gives 1439. A wrong length, a missing colon, non-digits or an out-of-range value
     * such as "24:00" gives -1.
     */
    private int parseTime(String s) {
        // format -> 00:00 -> hh:mm
        if (s.length() != 5 || s.charAt(2) != ':')
            return -1;
        int h = 0;
        int m = 0;
        try {
            // The range checks also reject a signed field such as "-1", which parseInt accepts.
            h = Integer.parseInt(s.substring(0, 2));
            if (h < 0 || h > 23)
                return -1;
            m = Integer.parseInt(s.substring(3, 5));
            if (m < 0 || m > 59)
                return -1;
        } catch (java.lang.NumberFormatException ex) {
            return -1;
        }
        return h * 60 + m;
    }

    /**
     * Exactly one adapter element is required; its text is a class name that is loaded and created
     * through its no-argument constructor.
     */
    private void _initUserGroup(Element e) throws Exception {
        NodeList nl = e.getElementsByTagNameNS(NS, LegacyInfoAdapter.class.getName());
        if (nl != null && nl.getLength() == 1) {
            Element legacy = (Element) nl.item(0);
            legacyInfoAdapter = (LegacyInfoAdapter) Class.forName(legacy.getFirstChild().getNodeValue()).newInstance();
        } else
            throw new Exception("invalid ChangeWatcher configuration xml: zero or more than one " + LegacyInfoAdapter.class.getName());

        // The factory element is matched by this literal tag name and must appear exactly once; it
        // is used only as the parent of the connection pool configuration.
        nl = e.getElementsByTagNameNS(NS, "com.renmeno.tmaxrbac.util.TmaxRBACInstanceFactory");
        if (nl == null || nl.getLength() != 1)
            throw new Exception("invalid ChangeWatcher configuration xml: zero or more than one " + TmaxRBACInstanceFactory.class.getName());

        Element factoryElement = (Element) nl.item(0);
        // Running times and notifiers are stored before the factory is built. _initFactory must
        // run before registConnectionPool, because that call uses the factory it assigns.
        _initRunning(e, UserGroupChangeWatcher.class.getName());
        _initNotifiers(e, UserGroupChangeWatcher.class.getName());
        _initFactory(e);
        // _initConnectionPool returns null when no pool element exists, and that null is passed on
        // unchanged.
        factory.registConnectionPool(_initConnectionPool(factoryElement));
    }

    /**
     * Opens the file named by the first xmlpath element anywhere under the section and builds the
     * factory from it. Any failure is printed and swallowed, so the factory keeps its previous
     * value: null, or the factory from an earlier section.
     */
    private void _initFactory(Element e) {
        try {
            NodeList nl = e.getElementsByTagNameNS(NS, "xmlpath");
            // item(0) is null when no xmlpath exists; the resulting NullPointerException is caught
            // below.
            Element path = (Element) nl.item(0);
            String filePath = path.getFirstChild().getNodeValue();
            InputStream input = new FileInputStream(filePath);
            Log logger = LogFactory.getLog(ChangeWatcherConf.class);
            factory = TmaxRBACInstanceFactory.getFactory(logger, input);
        } catch (Exception ex) {
            System.out.println("Invalie xml format");
            ex.printStackTrace();
        }
    }

    /**
     * Reads only from a single notifiers element; with zero or several, nothing is stored for the
     * watcher. MailNotifier entries are configured field by field, while Notifier entries name a
     * class to instantiate.
     */
    private void _initNotifiers(Element e, String name) throws Exception {
        List notifierList = new ArrayList();
        NodeList ns = e.getElementsByTagNameNS(NS, "notifiers");
        if (ns != null && ns.getLength() == 1) {
            Element notifiersElement = (Element) ns.item(0);

            ns = notifiersElement.getElementsByTagNameNS(NS, MailNotifier.class.getName());
            if (ns != null) {
                for (int j = 0; j < ns.getLength(); j++) {
                    MailNotifier mn = new MailNotifier();

                    // "*" matches every descendant in the namespace. getNodeName returns the
                    // qualified name, so a prefixed child such as cw:receiver matches no branch.
                    // Unknown children are ignored.
                    NodeList nl = ((Element) ns.item(j)).getElementsByTagNameNS(NS, "*");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element el = (Element) nl.item(i);
                        if (el.getNodeName().equals("receiver")) {
                            // Each receiver element adds another address; for the SMTP settings,
                            // the last element wins.
                            mn.addReceiver(el.getFirstChild().getNodeValue());
                        } else if (el.getNodeName().equals("smtpServer")) {
                            mn.setSMTPServer(el.getFirstChild().getNodeValue());
                        } else if (el.getNodeName().equals("smtpUserid")) {
                            mn.setSMTPUserid(el.getFirstChild().getNodeValue());
                        } else if (el.getNodeName().equals("smtpPasswd")) {
                            mn.setSMTPUserpass(el.getFirstChild().getNodeValue());
                        }
                    }

                    // A mail notifier needs at least one receiver and an SMTP server; the user id
                    // and password are optional.
                    if (mn.getReceivers().size() == 0)
                        throw new Exception("invalid ChangeWatcher configuration xml: zero MailNotifier's receiver");
                    if (mn.getSMTPServer() == null)
                        throw new Exception("invalid ChangeWatcher configuration xml: zero MailNotifier's SMTP Server");
                    notifierList.add(mn);
                }
            }
            // Each element's text is a Notifier class name, created through its no-argument
            // constructor.
            ns = notifiersElement.getElementsByTagNameNS(NS, Notifier.class.getName());
            if (ns != null) {
                for (int j = 0; j < ns.getLength(); j++) {
                    notifierList.add((Notifier) Class.forName(ns.item(j).getFirstChild().getNodeValue()).newInstance());
                }
            }
        }

        // Leaving the key out makes getTasks pass null notifiers to the watcher.
        if (notifierList.size() > 0)
            notifiers.put(name, notifierList);
    }

    /**
     * With no watchingtime element, a single Once entry is stored. Otherwise each watchingtime
     * becomes one DayTime. The day defaults to 0 (everyday) when omitted, and the time is
     * required. For example, day Monday with time 02:00 gives DayTime(2, 120).
     */
    private void _initRunning(Element e, String name) throws Exception {
        List timeList = new ArrayList();
        NodeList wts = e.getElementsByTagNameNS(NS, "watchingtime");
        if (wts == null || wts.getLength() == 0) {
            timeList.add(new Once());
            times.put(name, timeList);
            return;
        }

        for (int j = 0; j < wts.getLength(); j++) {
            NodeList nl = ((Element) wts.item(j)).getElementsByTagNameNS(NS, "*");

            // This default of 0 survives only if no day element appears; an unknown day name sets
            // it to -1.
            int wday = 0;
            int time = -1;
            for (int i = 0; i < nl.getLength(); i++) {
                Element el = (Element) nl.item(i);
                if ("day".equals(el.getNodeName()))
                    wday = parseDay(el.getFirstChild().getNodeValue());
                else if ("time".equals(el.getNodeName()))
                    time = parseTime(el.getFirstChild().getNodeValue());
                else
                    throw new Exception(new StringBuffer().append("invalid ChangeWatcher configuration: unknow configuration:")
                            .append(el.getNodeName()).toString());
            }
            // Rejects a bad or missing time (still -1) and an unrecognised day.
            if (wday < 0 || time < 0)
                throw new Exception("invalid ChangeWatcher configuration: invalid watchingtime");
            timeList.add(new DayTime(wday, time));
        }

        // Here the list always has at least one entry, since each watchingtime either adds an
        // entry or throws.
        if (timeList.size() > 0)
            times.put(name, timeList);
    }

    /**
     * Mirrors _initUserGroup, but uses the resource adapter and stores times and notifiers under
     * the resource watcher's class name.
     */
    private void _initResource(Element e) throws Exception {
        NodeList nl = e.getElementsByTagNameNS(NS, LegacyResourceAdapter.class.getName());
        if (nl != null && nl.getLength() == 1) {
            Element legacy = (Element) nl.item(0);
            legacyResourceAdapter = (LegacyResourceAdapter) Class.forName(legacy.getFirstChild().getNodeValue()).newInstance();
        } else
            throw new Exception("invalid ChangeWatcher configuration xml: zero or more than one " + LegacyResourceAdapter.class.getName());

        nl = e.getElementsByTagNameNS(NS, "com.renmeno.tmaxrbac.util.TmaxRBACInstanceFactory");
        if (nl == null || nl.getLength() != 1)
            throw new Exception("invalid ChangeWatcher configuration xml: zero or more than one com.renmeno.tmaxrbac.util.TmaxRBACInstanceFactory");

        Element factoryElement = (Element) nl.item(0);
        _initRunning(e, ResourceChangeWatcher.class.getName());
        _initNotifiers(e, ResourceChangeWatcher.class.getName());
        // Reassigns the shared factory field, which the user/group watcher also uses in getTasks.
        _initFactory(e);
        factory.registConnectionPool(_initConnectionPool(factoryElement));
    }

    /**
     * Prefers a SingleConnectionPool built from four required children. Otherwise it instantiates
     * the class named by a ConnectionPool element, and returns null if neither element is present.
     */
    private ConnectionPool _initConnectionPool(Element e)
            throws Exception {
        NodeList nl = e.getElementsByTagNameNS(NS,
                SingleConnectionPool.class.getName());
        if (nl != null) {
            if (nl.getLength() > 1)
                throw new Exception(new StringBuffer()
                        .append("invalid ChangeWatcher configuration xml:more than one ")
                        .append(SingleConnectionPool.class.getName())
                        .toString());

            if (nl.getLength() == 1) {
                Element single = (Element) nl.item(0);
                SingleConnectionPool pool = new SingleConnectionPool();

                nl = single.getElementsByTagNameNS(NS, "jdbcDriver");
                if (nl == null || nl.getLength() != 1) {
                    throw new Exception(new StringBuffer()
                            .append("invalid ChangeWatcher configuration: zero or more than one ")
                            .append("jdbcDriver").toString());
                }
                // A tmaxrbac.jdbc.driver system property overrides the XML text; for example,
                // running with -Dtmaxrbac.jdbc.driver set ignores the element's content. The other
                // three settings follow the same pattern with their own properties.
                pool.setJdbcDriver(System.getProperty("tmaxrbac.jdbc.driver", ((Element) nl.item(0)).getTextContent()));

                nl = single.getElementsByTagNameNS(NS, "jdbcUrl");
                if (nl == null || nl.getLength() != 1) {
                    throw new Exception(new StringBuffer()
                            .append("invalid ChangeWatcher configuration: zero or more than one ")
                            .append("jdbcUrl").toString());
                }
                pool.setJdbcUrl(System.getProperty("tmaxrbac.jdbc.url", ((Element) nl.item(0)).getTextContent()));

                nl = single.getElementsByTagNameNS(NS, "jdbcUserid");
                if (nl == null || nl.getLength() != 1) {
                    throw new Exception(new StringBuffer()
                            .append("invalid ChangeWatcher configuration: zero or more than one ")
                            .append("jdbcUserid").toString());
                }
                pool.setJdbcUserid(System.getProperty("tmaxrbac.jdbc.userid", ((Element) nl.item(0)).getTextContent()));

                nl = single.getElementsByTagNameNS(NS, "jdbcPasswd");
                if (nl == null || nl.getLength() != 1) {
                    throw new Exception(new StringBuffer()
                            .append("invalid ChangeWatcher configuration: zero or more than one ")
                            .append("jdbcPasswd").toString());
                }
                pool.setJdbcPasswd(System.getProperty("tmaxrbac.jdbc.passwd", ((Element) nl.item(0)).getTextContent()));
                return pool;
            }
        }

        // Reached only when there is no SingleConnectionPool element.
        nl = e.getElementsByTagNameNS(NS,
                ConnectionPool.class.getName());
        if (nl != null) {
            if (nl.getLength() > 1)
                throw new Exception(new StringBuffer()
                        .append("invalid ChangeWatcher configuration xml:more than one ")
                        .append(ConnectionPool.class.getName())
                        .toString());
            if (nl.getLength() == 1) {
                Element single = (Element) nl.item(0);

                // The named class must implement ConnectionPool and have a no-argument
                // constructor; no further settings are applied to it here.
                return (ConnectionPool) Class.forName(single.getFirstChild().getNodeValue()).newInstance();
            }
        }
        return null;
    }
}
