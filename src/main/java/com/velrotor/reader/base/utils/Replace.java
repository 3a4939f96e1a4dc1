package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.ContextHolder;

/**
 * Fills a template's {@code [KEY]} placeholders: {@code Replace.in(template).replaceOptional("KEY", value).format()}.
 */
public final class Replace {

    private final StringBuilder text;

    private Replace(String template) {
        this.text = new StringBuilder(template);
    }

    public static Replace in(String template) {
        return new Replace(template);
    }

    /**
     * The template is read from the resources of the current context.
     */
    public static Replace in(int stringRes) {
        return new Replace(ContextHolder.instance.getContext().getString(stringRes));
    }

    /**
     * Puts the value wherever the template has the key; a template without the key stays as it is.
     */
    public Replace replaceOptional(String key, CharSequence value) {
        String placeholder = "[" + key + "]";
        // A null value removes the placeholder.
        String replacement = value == null ? "" : value.toString();
        // The search resumes after the inserted value, so a value that contains the placeholder is
        // not replaced again. For example, key A with value "[A]" yields one replacement and the
        // loop ends.
        for (int i = text.indexOf(placeholder); i >= 0; i = text.indexOf(placeholder, i + replacement.length())) {
            text.replace(i, i + placeholder.length(), replacement);
        }
        return this;
    }

    public Replace replaceOptional(String key, int value) {
        return replaceOptional(key, String.valueOf(value));
    }

    /**
     * Puts the value where the template has the key.
     *
     * @throws IllegalArgumentException when the template has no such key
     */
    public Replace replace(String key, String value) {
        // This checks only that the key occurs. Every occurrence is then replaced.
        if (text.indexOf("[" + key + "]") < 0) {
            throw new IllegalArgumentException("No [" + key + "] in " + text);
        }
        return replaceOptional(key, value);
    }

    public CharSequence format() {
        return text.toString();
    }
}
