/*
 * Collects the names of failed checks under one label and joins them into a single string.
 */
package com.c4m.verylastroom.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation errors store.
 */
public final class ValidationErrors {

    private final String name;
    private final List<String> messages;

    public ValidationErrors(String name) {
        this.name = name;
        messages = new ArrayList<String>();
    }

    /**
     * The label is followed directly by each message plus " ,"; e.g. "login" with "email" and
     * "password" gives "loginemail ,password ,".
     */
    public final String describe() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(name);

        for (String message : messages) {
            stringBuilder.append(message).append(" ,");
        }

        return stringBuilder.toString();
    }

    /**
     * Duplicates are kept, in order of adding.
     */
    public final boolean addError(String message) {
        return messages.add(message);
    }


}
