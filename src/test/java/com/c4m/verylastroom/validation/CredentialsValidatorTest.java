package com.c4m.verylastroom.validation;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CredentialsValidatorTest {

    @Test
    public void theMessageNamesEachFieldThatFails() {
        CredentialsValidator validator = new CredentialsValidator("please verify your ");
        assertTrue(validator.isValidEmail("jane.doe@mail.example.com"));
        assertTrue(validator.isValidPassword("secret"));
        assertEquals("please verify your ", validator.getErrors().describe());

        assertFalse(validator.isValidEmail("jane.doe@example"));
        assertFalse(validator.isValidEmail(""));
        assertFalse(validator.isValidPassword("   "));
        assertEquals("please verify your email ,email ,password ,", validator.getErrors().describe());
    }
}
