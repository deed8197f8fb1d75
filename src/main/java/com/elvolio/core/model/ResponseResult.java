/*
 * T is bound when the answer is parsed, for example through ParameterizedTypeImpl; any code other
 * than 0, negatives included, makes success return false.
 */
package com.elvolio.core.model;

/**
 * A login-server answer: code 0 means success, data holds the typed payload.
 */
public class ResponseResult<T> {
    public int code;
    public String message;
    public T data;

    public boolean success() {
        return code == 0;
    }
}
