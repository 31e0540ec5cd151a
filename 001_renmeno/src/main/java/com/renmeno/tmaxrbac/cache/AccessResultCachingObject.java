/*
 * Serves as a cache key for one access check made of user, session, object and operation, where
 * the value in pass acts as a wildcard. equals compares by session when this key has one and by
 * user otherwise. In each compared field, the two keys match when either side holds pass or both
 * values are equal. hashCode reads only user, then session, so keys that differ only in object or
 * operation share a hash and are told apart by equals.
 */
package com.renmeno.tmaxrbac.cache;

/**
 * 특정 Object에 대한 Access 결과를 Caching하기 위한 Object
 * 
 */
public class AccessResultCachingObject {
    private String user;
    private String session;
    private String object;
    private String operation;

    /**
     * Wildcard marker: a field holding this value matches any value in the same field of the other
     * key, and hashCode ignores it.
     */
    public static String pass = "ARCO_PASS";

    public AccessResultCachingObject(String user, String session,
            String object, String operation) {
        this.user = user;
        this.session = session;
        this.object = object;
        this.operation = operation;

    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AccessResultCachingObject)) return false;
        AccessResultCachingObject arco = (AccessResultCachingObject) obj;

        // session 기준 비교

        if (session != null) {
            // In the session branch, any null field here, or a null session on the other key,
            // gives false, so null never acts as a wildcard.
            if (arco.session == null || object == null || operation == null ||
                arco.object == null || arco.operation == null)
                return false;

            // Example: session s1, object bb, operation access equals session s1 with object and
            // operation both pass, because each of the three clauses has a pass side.
            return (session.equals(pass) || arco.session.equals(pass) || session.equals(arco.session))
                      && (object.equals(pass) || arco.object.equals(pass) || object.equals(arco.object))
                      && (operation.equals(pass) || arco.operation.equals(pass) || operation.equals(arco.operation));
        }

        // user 기준 비교

        if (arco.user == null || object == null || operation == null ||
            arco.object == null || arco.operation == null) {
            return false;
        }

        if (object == null || operation == null || arco.object == null ||
            arco.operation == null)
            return false;

        // Reached only when this key's session is null, and the other key's session is never read,
        // so a user match can equal an entry that has a session.
        return (user.equals(pass) || arco.user.equals(pass) || user.equals(arco.user))
                  && (object.equals(pass) || arco.object.equals(pass) || object.equals(arco.object))
                  && (operation.equals(pass) || arco.operation.equals(pass) || operation.equals(arco.operation));
    }

    /**
     * Hash is user times 13 when user is set and is not pass. Otherwise it is session times 17
     * when session qualifies, else 0. The int products wrap on overflow.
     */
    public int hashCode() {
        int a = 0;
        int b = 0;

        if (user != null && user.compareTo(pass) != 0) {
            a = user.hashCode() * 13;
        }

        if (session != null && session.compareTo(pass) != 0) {
            b = session.hashCode() * 17;
        }

        if (a == 0) {
            return b;
        }

        return a;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(" user : " + user);
        sb.append(" session = " + session);
        sb.append(" object = " + object);
        sb.append(" operation = " + operation);

        return sb.toString();

    }

    /**
     * Expects success: for user Kami with no session, a key with object bb and a key with pass
     * object and operation both hash from user alone.
     */
    public static void main(String[] ab) {
        AccessResultCachingObject arco = new AccessResultCachingObject("Kami", null,
                                                                       "bb", "access");
        AccessResultCachingObject arco1 = new AccessResultCachingObject("Kami", null,
                                                                        pass, pass);

        if (arco.hashCode() == arco1.hashCode()) {
            System.out.println("success");
        } else {
            System.out.println("fail");
        }
    }
}
