package com.LorreLio.potobase.utils.apimanager;

/**
 * The server's answer envelope: {"code":1,"data":...}. Code 1 means success; anything else is an
 * error whose text, if any, is in msg.
 */
public class HttpResponse<T> {
    public int code;
    public String msg;
    public T data;
}
