/*
 * Carries the login fields, which getCredentialAsJson turns into a JSON body, together with a
 * session Id. Getters and setters share the fields without any checks.
 */
package com.dalrilio.atina.odataconnector.internal.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Who logs in: company, user and password, and the session Id the login gave (empty when none).
 */
public class ODATACredentialData {
    /**
     * The fields are package-private, so classes in this package can read and write them directly.
     */
    String company;
    String user;
    String password;
    /**
     * Starts empty rather than null, so it reads as empty until setSessionID is called.
     */
    String sessionID = "";

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * The body of the Login request.
     */
    public String getCredentialAsJson() throws JsonProcessingException {
        // LinkedHashMap keeps insertion order, so the body is always CompanyDB, UserName, Password
        // in that order; a field never set is written as JSON null.
        Map<String, String> credential = new LinkedHashMap<>();
        credential.put("CompanyDB", company);
        credential.put("UserName", user);
        credential.put("Password", password);
        return new ObjectMapper().writeValueAsString(credential);
    }

    /**
     * The password is left out.
     */
    @Override
    public String toString() {
        return "ODATACredentialData{" +
                "company=" + company +
                ", user=" + user +
                ", sessionID=" + sessionID +
                '}';
    }
}
