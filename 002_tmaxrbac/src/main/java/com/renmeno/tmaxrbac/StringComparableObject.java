package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.SimpleObjectModel;

/**
 * This adds only constructors. Identity, data and comparison come from SimpleObjectModel.
 */
public class StringComparableObject extends SimpleObjectModel {
    /**
     * Type, id and data all start as null.
     */
    public StringComparableObject() {
        super(null, null, null);
    }

    /**
     * Constructor
     *
     * @param type subtype name to define logical object types under the subtype.
     * @param data object data.
     */
    public StringComparableObject(String type, String data) {
        // The data string also serves as the id.
        super(type, data, data);
    }

    /**
     * Constructor
     *
     * @param type subtype name to define logical object types under the subtype.
     * @param id   object identifier.
     * @param data object data.
     */
    public StringComparableObject(String type, String id, String data) {
        super(type, id, data);
    }

    /**
     * Constructor
     *
     * @param type subtype name to define logical object types under the subtype.
     * @param id   object identifier.
     * @param exp  the expression
     * @param data object data.
     */
    public StringComparableObject(String type, String id, String exp, String data) {
        super(type, id, exp, data);
    }
}
