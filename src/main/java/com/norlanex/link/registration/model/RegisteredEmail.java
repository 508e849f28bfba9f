/*
 * Carries the email field that the JSON converter fills from a response.
 */
package com.norlanex.link.registration.model;

/**
 * The server's answer with the email registered to an account: {"email": "..."}.
 */
public class RegisteredEmail {

    private String email;

    public String getEmail() {
        return email;
    }
}
