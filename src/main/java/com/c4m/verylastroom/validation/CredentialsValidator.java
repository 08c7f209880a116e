/*
 * Checks login fields one at a time, adding the name of each failed field to a ValidationErrors
 * store read back through getErrors; failures accumulate across calls on one instance.
 */
package com.c4m.verylastroom.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Credentials validator.
 *
 */
public final class CredentialsValidator {

    /**
     * Shared by all instances and recompiled by each constructor call.
     */
    private static Pattern EMAIL_PATTERN;

    private Matcher matcher;

    private final ValidationErrors errors;

    public CredentialsValidator(final String errorsName) {
        errors = new ValidationErrors(errorsName);
        EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    }

    public final ValidationErrors getErrors() {
        return errors;
    }

    /**
     * Validate email with regular expression
     *
     * @param email email for validation
     * @return true valid email, false invalid email
     */
    public final boolean isValidEmail(final String email) {

        matcher = EMAIL_PATTERN.matcher(email);

        boolean isValidMail = true;

        if (email == null || !matcher.matches() || "".equals(email)) {
            isValidMail = false;
        }

        if (!isValidMail) {
            errors.addError("email");
        }

        return isValidMail;
    }

    /**
     * Validate password.
     */
    public final boolean isValidPassword(String password) {
        boolean isValidPassword = true;

        // Only blank or whitespace-only input fails; the argument must be non-null because trim is
        // called on it.
        if ("".equals(password.trim())) {
            isValidPassword = false;
        }

        if (!isValidPassword) {
            errors.addError("password");
        }

        return isValidPassword;
    }
}
