package com.renmeno.ansirbac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Equality and hashing use only the violation name, so two violations with the same name and
 * different users are equal. A null name makes equals and hashCode throw.
 */
public class Violation implements Serializable {
    protected String violation;
    protected Collection users;


    public Violation(String violation) {
        users = new ArrayList();
        this.violation = violation;
    }

    /**
     * add user info of a user who caused this violation
     * @param user UserInfo which caused this violation
     */
    public void addUser(UserInfo user) {
        users.add(user);
    }

    /**
     * get name of the violation
     * @return violation name
     */
    public String getName() {
        return violation;
    }

    /**
     * get the collection of UserInfo of the users who caused this violation
     * @return collection of UserInfo
     */
    public Collection getUsers() {
        // Returns the live list, so changes made by callers show up in this object.
        return users;
    }

    /**
     * get string representative of the Violation
     * @return string representative of the Violation
     */
     public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(violation);
        sb.append(users);
        return sb.toString();
    }

     public boolean equals(Object o) {
        if (o != null && o instanceof Violation) {
            return violation.equals(((Violation)o).violation);
        } else {
            return false;
        }
    }

     public int hashCode() {
        return violation.hashCode();
    }
}
