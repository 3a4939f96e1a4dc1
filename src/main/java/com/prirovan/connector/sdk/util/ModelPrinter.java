/*
 * Builds readable multi-line dumps of objects through reflection. printLimitedObject gathers the
 * non-static fields of an object's class, optionally walking up through its superclasses, and
 * drops the field names the caller excludes. It then passes the parallel name and value lists to
 * printCustomObject, which formats each pair with formatField inside a "Name [ ... ]" block.
 */
package com.prirovan.connector.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ModelPrinter {

    /**
     * setAccessible lets private fields be read. Names and values are appended in the same order,
     * so the two lists stay aligned by index.
     */
    private static void collectFields(Object object, ArrayList<String> excludeFields, Field[] fields, List<String> codeFields, List<Object> codeValues) throws IllegalAccessException {
        for (Field field : fields) {
            field.setAccessible(true);
            if (!excludeFields.contains(field.getName()) &&
                    !Modifier.isStatic(field.getModifiers())) {
                codeFields.add(field.getName());
                codeValues.add(field.get(object));
            }
        }
    }

    public static String printCompleteObject(Object object) {
        return printLimitedObject(object, new String[0], null);
    }

    public static String printCompleteObjectWithSuperclass(Object object, String superclassName) {
        return printLimitedObject(object, new String[0], superclassName);
    }

    /**
     * keys and values are paired by index, so values must be at least as long as keys. Example:
     * name User, keys id and name, and values 5 and null give the four lines "User [", "id=5, ",
     * "name=null" and "]".
     */
    public static synchronized String printCustomObject(String name, String[] keys, Object[] values) {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append(" [\n");
        for (int i = 0; i < keys.length; i++) {
            sb.append(formatField(keys[i], values[i]));

            if (i + 1 < keys.length) {
                sb.append(", \n");
            }
        }
        sb.append("\n");
        sb.append("]");

        String valueString = sb.toString();

        return valueString;
    }

    /**
     * Returns "null" for a null object. If reflection fails, the stack trace is printed and an
     * empty string is returned.
     */
    public static String printLimitedObject(Object object, String[] excludeCodeItems, String superdefinition) {
        if (object == null)
            return "null";

        String valueString = "";
        try {
            ArrayList<String> excludeFields = new ArrayList<>();
            Collections.addAll(excludeFields, excludeCodeItems);


            List<String> codeFields = new ArrayList<>();
            List<Object> codeValues = new ArrayList<>();
            Class<?> objectClass = object.getClass();
            String name = objectClass.getSimpleName();

            // With a superclass name given, fields are collected from the object's class up to and
            // including the first class whose simple name matches. If none matches, the walk goes
            // on until getSuperclass returns null.
            while (objectClass != null) {
                collectFields(object, excludeFields, objectClass.getDeclaredFields(), codeFields, codeValues);

                // without a superclass name only the object's own class is printed
                if (superdefinition == null || objectClass.getSimpleName().equals(superdefinition))
                    break;
                objectClass = objectClass.getSuperclass();
            }

            String[] keys = codeFields.toArray(new String[codeFields.size()]);
            Object[] values = codeValues.toArray(new Object[codeValues.size()]);

            valueString = printCustomObject(name, keys, values);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return valueString;
    }

    private static String formatField(String key, Object value) {
        // An Iterable value prints as its elements' toString values inside brackets, one per line,
        // without the key.
        if (value instanceof Iterable) {
            StringBuilder sb = new StringBuilder();
            sb.append("[\n");

            for (Iterator<?> iterator = ((Iterable<?>) value).iterator(); iterator.hasNext(); ) {
                sb.append(iterator.next().toString());

                if (iterator.hasNext()) {
                    sb.append(", \n");
                }
            }
            sb.append("\n");
            sb.append("]");

            return sb.toString();
        } else {
            return key + "=" + (value == null ? "null" : value.toString());
        }
    }
}
