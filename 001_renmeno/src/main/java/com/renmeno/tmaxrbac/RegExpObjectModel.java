/*
 * Wraps a regular expression as an object model: the constructors and decode compile the data
 * string into a Pattern, and implies tests the string data of other models against it.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.SimpleObjectModel;

import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

public class RegExpObjectModel extends SimpleObjectModel {
    private Pattern compiledPattern;

    public RegExpObjectModel () {
        super (null, null, null);
    }

    public RegExpObjectModel(String subtype, String data) {
        super (subtype,data,data);
        compiledPattern  = Pattern.compile(data);
    }

    public RegExpObjectModel(String subtype, String id, String data) {
        super (subtype, id, data);
        compiledPattern  = Pattern.compile (data);
    }

    public RegExpObjectModel(String subtype, String id, String exp, String data) {
        super (subtype, id, exp, data);
        compiledPattern  = Pattern.compile (data);
    }

    public void decode(String encoded, Log logger) {
        _decode(encoded, logger);
        // Recompiles only when data is non-null after decoding; otherwise the earlier pattern
        // stays, which is null after the no-argument constructor.
        if (data != null)
            compiledPattern = Pattern.compile (data);
    }

    public boolean implies (ObjectModel oo) {
        if (oo instanceof RegExpObjectModel)
            return false;
        if (oo.getData () instanceof String)
            return (subtype.equals(oo.getClassification()) && compiledPattern.matcher((String)oo.getData()).matches());
        else
            return false;
    }
}
