/*
 * Holds named string fields and named lists of raw maps, filled through the put methods and read
 * back through the getters.
 */
package com.cydador.go.baodian.model.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One message of the server protocol: the command, its text fields and its lists of items.
 * Missing fields read as "" and missing lists as empty, so callers can use them directly.
 */
public class ParsedMessage {
    public String cmd = "";
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, List<Map>> lists = new HashMap<>();

    public String getString(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    public List<Map> getList(String name) {
        List<Map> list = lists.get(name);
        // The empty list for a missing name is a new one and not stored, so adding to it changes
        // nothing.
        return list == null ? new ArrayList<Map>() : list;
    }

    public void putString(String name, String value) {
        // A null value is stored but reads back as "".
        fields.put(name, value);
    }

    public void putList(String name, List<Map> items) {
        lists.put(name, items);
    }
}
