/*
 * Plain holder for three contact fields, each starting as an empty string rather than null.
 */
package com.evvitec.ss.customer;

/**
 * The customer's contact data held by the server (tag 33).
 */
public class UserInfo
{
    public String name = "";
    public String email = "";
    public String mobile = "";
}
