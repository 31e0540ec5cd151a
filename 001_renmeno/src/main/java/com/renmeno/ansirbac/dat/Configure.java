/*
 * Loads access-control settings from a properties resource into static fields and hands them out
 * through static getters. The static initializer reads rbacconfig.properties from the class's own
 * package, seeds each of the two class-name sets with one default entry, then calls init, which
 * parses each key into a typed field. setConfigure swaps in a bundle read from a caller's stream
 * and reruns init. All state is class-wide and shared by every caller, and init is synchronized so
 * two reloads cannot interleave.
 */
package com.renmeno.ansirbac.dat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

public class Configure {
  /**
   * Fallback when max_recursion_count is not a valid integer.
   */
  public static final int MAX_RECURSION_COUNT = 64;
  public static final int DEFAULT_CONDITION_LENGTH = 12;
  public static final String DEFAULT_SUBSTR = "substr";
  public static final String DEFAULT_DELIMITER = ":";

  /**
   * Current bundle; getProperty reads it directly, so lookups always reflect the latest load.
   */
  private static PropertyResourceBundle prb;

  private static boolean _generalhierarchy;
  private static boolean _autoSession;
  private static boolean _delegationformEnable;
  private static boolean _negativePolicy;
  private static boolean _passByNull;
  private static boolean _autoCommit;
  private static boolean _commitEnable;
  private static int _maxRecursionCount;
  private static int _conditionLength;
  private static String _substring;
  private static String _delimiter;
  private static String groupReferenceLevel;
  private static String ansiReferenceLevel;
  private static String cache;
  private static String cacheMethodOption;
  private static String cacheconfigurepath;
  private static String conditionpath;

  /**
   * Live shared sets of class names. The getters return these same objects, and init only adds to
   * them, so a reload keeps entries from earlier loads while HashSet drops repeats.
   */
  private static Collection HierarchyObject = new HashSet();
  private static Collection SetObject = new HashSet();
  private static Collection totalObject = new HashSet();

  static {
    try {
      // The class object is looked up once through loadClass and cached in configureClass. The
      // resource name is relative, so it resolves inside the class's package directory.
      prb = new PropertyResourceBundle(
          (Configure.configureClass == null ?
           (configureClass = loadClass("com.renmeno.ansirbac.dat.Configure")) :
           Configure.configureClass).getResourceAsStream("rbacconfig.properties"));

      HierarchyObject.add("com.renmeno.tmaxrbac.DefaultHierarchyObject");
      SetObject.add("com.renmeno.tmaxrbac.DefaultSetObject");
    } catch(IOException ioex) {
      ioex.printStackTrace();
    }

    // Sits outside the try, so it runs even after the read fails.
    init();
  }

  /**
   * Keys read with getString must be present, since PropertyResourceBundle throws
   * MissingResourceException otherwise. Keys read with handleGetObject are optional and yield null
   * when absent.
   */
  static synchronized void init() {
    String v;
    int index;

    v = prb.getString("hierarchy_type").toLowerCase();
    // Only "general", in any case, turns this on; any other value means false.
    if(v.equals("general")) _generalhierarchy = true;
    else _generalhierarchy = false;

    v = prb.getString("auto_session").toLowerCase();
    // These flags default to true: only "false" or "no" turns one off, so an unrecognised value
    // such as "off" leaves it on.
    if(v.equals("false") || v.equals("no")) _autoSession = false;
    else _autoSession = true;

    v = prb.getString("delegation_form_enable").toLowerCase();
    if(v.equals("false") || v.equals("no")) _delegationformEnable = false;
    else _delegationformEnable = true;

    v = prb.getString("auto_commit").toLowerCase();
    if(v.equals("false") || v.equals("no")) _autoCommit = false;
    else _autoCommit = true;

    v = prb.getString("commit_enable").toLowerCase();
    if(v.equals("false") || v.equals("no")) _commitEnable = false;
    else _commitEnable = true;

    v = prb.getString("negative_policy").toLowerCase();
    if(v.equals("false") || v.equals("no")) _negativePolicy = false;
    else _negativePolicy = true;

    v = prb.getString("pass_bynull").toLowerCase();
    // Opposite sense: only "true" or "yes" turns it on.
    if(v.equals("true") || v.equals("yes")) _passByNull = true;
    else _passByNull = false;

    v = prb.getString("max_recursion_count");
    try {
      _maxRecursionCount = Integer.parseInt(v);
    } catch(NumberFormatException ex) {
      ex.printStackTrace();
      _maxRecursionCount = MAX_RECURSION_COUNT;
    }

    // A missing key gives null, and Integer.parseInt(null) throws NumberFormatException, so an
    // absent key falls back to 12 exactly as a non-numeric value does.
    v = (String)prb.handleGetObject("condition_length");
    try {
      _conditionLength = Integer.parseInt(v);
    } catch(NumberFormatException ex) {
      ex.printStackTrace();
      _conditionLength = DEFAULT_CONDITION_LENGTH;
    }

    _substring = (String)prb.handleGetObject("substring");
    // A missing or empty value falls back to the default.
    if(_substring == null || _substring.length() == 0)
      _substring = DEFAULT_SUBSTR;
    _delimiter = (String)prb.handleGetObject("delimiter");
    if(_delimiter == null || _delimiter.length() == 0)
      _delimiter = DEFAULT_DELIMITER;

    ansiReferenceLevel = prb.getString("ansi_reference_level");
    if(ansiReferenceLevel != null) ansiReferenceLevel =
      ansiReferenceLevel.toLowerCase();
    else ansiReferenceLevel = "";
    groupReferenceLevel = prb.getString("group_reference_level");
    if(groupReferenceLevel != null) groupReferenceLevel =
      groupReferenceLevel.toLowerCase();
    else groupReferenceLevel = "";
    cache = prb.getString("cache");
    if(cache != null) cache = cache.toLowerCase();
    cacheMethodOption = prb.getString("cacheMethodoption");
    if(cacheMethodOption != null) cacheMethodOption =
      cacheMethodOption.toLowerCase();
    cacheconfigurepath = prb.getString("cacheconfigurepath");
    conditionpath = (String)prb.handleGetObject("conditionpath");

    // Numbered entries (HierarchyObject1, HierarchyObject2, ...) are read until one is missing
    index = 1;
    // For example, with HierarchyObject1 and HierarchyObject2 present and HierarchyObject3 absent,
    // two names are added and the loop stops at index 3, so a HierarchyObject4 would be ignored.
    while((v = (String)prb.handleGetObject(
        new StringBuffer().append("HierarchyObject").append(index).
        toString())) != null) {
      HierarchyObject.add(v);
      index++;
    }
    index = 1;
    while((v = (String)prb.handleGetObject(
        new StringBuffer().append("SetObject").append(index).toString())) !=
        null) {
      SetObject.add(v);
      index++;
    }

    // The union is built after both loops, so it includes the two default names as well.
    totalObject.addAll(HierarchyObject);
    totalObject.addAll(SetObject);
  }

  /**
   * If reading fails, prb keeps the previous bundle and init reparses that bundle.
   */
  public static void setConfigure(InputStream input) {
    try {
      prb = new PropertyResourceBundle(input);
    } catch(IOException e) {
      e.printStackTrace();
    }

    init();

  }

  public static String getANSIReferenceLevel(){
    return ansiReferenceLevel;

  }

  public static String getGroupReferenceLevel(){
    return groupReferenceLevel;
  }

  public static int getMaxRecursionCount() {
    return _maxRecursionCount;
  }

  public static boolean isGeneralHierarchy() {
    return _generalhierarchy;
  }

  public static boolean isAutoSession() {
    return _autoSession;
  }

  public static boolean isDelegationFormEnable() {
    return _delegationformEnable;
  }

  public static boolean isAutoCommit() {
    return _autoCommit;
  }

  public static boolean isCommitEnable() {
    return _commitEnable;
  }

  public static boolean isNegativePolicy() {
    return _negativePolicy;
  }

  public static boolean isPassByNull() {
    return _passByNull;
  }

  public static int getConditionLength() {
    return _conditionLength;
  }

  public static String getSubstring() {
    return _substring;
  }

  public static String getDelimiter() {
    return _delimiter;
  }

  public static String getCache() {
    return cache;
  }

  public static String getCacheMethodOption() {
    return cacheMethodOption;
  }

  public static String getCacheConfigurePath() {
    return cacheconfigurepath;
  }

  public static String getConditionPath() {
    return conditionpath;
  }

  public static Collection getHierarchyObject() {
    return HierarchyObject;
  }

  public static Collection getSetObject() {
    return SetObject;
  }

  public static Collection getTotalObject() {
    return totalObject;
  }

  public static boolean applyCacheToThisMethod(String method){
    String option = Configure.getCacheMethodOption();
    // For example, the option "getroles,checkaccess" with method "CheckAccess" matches the second
    // token and returns true. Tokens are not trimmed, so in "a, b" the second token is " b" and
    // does not match "b".
    if(option.compareToIgnoreCase("all") == 0)
      return true;
    else {
      StringTokenizer st = new StringTokenizer(option, ",");
      while(st.hasMoreTokens()) {
        if(st.nextToken().compareToIgnoreCase(method) == 0)
          return true;
      }
    }
    return false;
  }

  public static String getProperty(String prop) {
    // Raw lookup in the current bundle; an absent key returns null rather than throwing.
    return (String)prb.handleGetObject(prop);
  }

  /**
   * Rethrows the checked ClassNotFoundException as NoClassDefFoundError, so the call can sit
   * inside the static initializer's expression without its own catch.
   */
  static java.lang.Class loadClass(java.lang.String name) {
    try {
      return java.lang.Class.forName(name);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  /**
   * Holds the class object once the static initializer has filled it in.
   */
  static Class configureClass;
}
