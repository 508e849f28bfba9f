/*
 * Carries the token field that the JSON converter fills from a response.
 */
package com.norlanex.link.auth.model;

/**
 * The server's answer with a linkAuthToken: {"token": "..."}.
 */
public class LinkAuthToken {

    private String token;

    public String getToken() {
        return token;
    }
}
