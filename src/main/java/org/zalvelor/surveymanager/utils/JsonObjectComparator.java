/*
 * Orders JSONObjects by one string field converted into a chosen Comparable type, so lists parsed
 * from JSON can be sorted by number, date or text. Dates must be written as dd-MM-yyyy; any other
 * type is built through its public String constructor.
 */
package org.zalvelor.surveymanager.utils;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class JsonObjectComparator implements Comparator<JSONObject> {
    private final String fieldName;
    private Class<? extends Comparable> fieldType;

    public JsonObjectComparator(String fieldName, Class<? extends Comparable> fieldType) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    @Override
    public int compare(JSONObject expected, JSONObject actual) {
        int result = 0;
        String o1;
        String o2;
        try {
            // Looked up before the Date check, so whatever type is given needs a public String
            // constructor.
            Constructor<? extends Comparable> constructor = fieldType.getConstructor(String.class);
            o1=expected.getString(fieldName);
            o2=actual.getString(fieldName);
            Comparable comparable1;
            Comparable comparable2;
            if(this.fieldType.equals(Date.class)) {
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                comparable1 = format.parse(o1);
                comparable2 = format.parse(o2);
            }
            else {
                comparable1 = constructor.newInstance(o1);
                comparable2 = constructor.newInstance(o2);
            }
                result = comparable1.compareTo(comparable2);
        } catch (Exception e) {
            // Any failure, such as a missing field or the text "abc" read as Integer, is printed
            // and the pair compares as equal.
            System.out.println(e.getMessage());
        }
        // Reduces compareTo's result to -1, 0 or 1.
        if (result > 0)
            return 1;
        else if (result < 0)
            return -1;
        return 0;
    }
}
