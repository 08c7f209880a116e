/*
 * Carries one request through the TaskManager queue: a callback, a request type, up to three
 * payload objects or a parameter map, a delay and an error slot. Each constructor assigns every
 * final field, so the ones a form does not take are null.
 */
package com.c4m.sdk.webservices;

import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.parsers.ParseResult;

import java.util.HashMap;

public final class WebTask
{
    public ResultCallback callback;
    public int type;
    public final Object payloadA;
    public final Object payloadB;

    public final HashMap<String,Object> params;

    public final Object payloadC;
    public long delay;
    /**
     * Filled when a request fails; TaskManager sets code 4 when no network is up, and codes 401
     * and 403 can make it log in again instead of reporting straight to the callback.
     */
    public ParseResult error;

    public WebTask(ResultCallback callback, int type, Object payloadA, Object payloadB)
    {
        payloadC=null;
        params=null;
        this.callback = callback;
        this.type = type;
        this.payloadA = payloadA;
        this.payloadB = payloadB;
    }

    public WebTask(ResultCallback callback, int type, long delay, Object payloadA, Object payloadB, Object payloadC)
    {
        this.params=null;
        this.callback = callback;
        this.type = type;
        this.payloadA = payloadA;
        this.payloadB = payloadB;
        this.payloadC = payloadC;
        this.delay = delay;
    }


    public WebTask(ResultCallback callback, int type, HashMap<String, Object> p)
    {

        payloadA=null;
        payloadB=null;
        payloadC=null;
        this.callback = callback;
        this.type = type;
        this.params = p;

    }

    public WebTask(ResultCallback callback, int type, long delay, Object payloadA, Object payloadB)
    {
        this.params=null;
        this.payloadC=null;
        this.callback = callback;
        this.type = type;
        this.payloadA = payloadA;
        this.payloadB = payloadB;
        this.delay = delay;
    }

}
