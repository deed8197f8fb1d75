/*
 * Gson fills order_id from the data key of the same name.
 */
package com.elvolio.core.model;

/**
 * Data of the login-server order answer.
 */
public class ResponseDataOrderBase {
    public String order_id;
}
