package com.adventnet.management;

import java.io.Serializable;

/**
 * The result of one request: its request id, the result object, a success code (SUCCESS unless a
 * provider says otherwise) and the error status, text and per-item error object.
 */
public class ManagementServerResultEvent implements Serializable {
    public static final int SUCCESS = 0;
    public static final int NOSUCCESS = 1;
    public static final int PARTIAL = 2;

    private int requestID = 0;
    private Object result = null;
    private int successCode = SUCCESS;
    private byte errStat = 0;
    private String errString = null;
    private Object errObject = null;
    private boolean inProgress = false;

    public ManagementServerResultEvent() {
    }

    public ManagementServerResultEvent(int requestID, Object result) {
        this.requestID = requestID;
        this.result = result;
    }

    public int getRequestID() {
        return requestID;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public int getSuccessCode() {
        return successCode;
    }

    public void setSuccessCode(int successCode) {
        this.successCode = successCode;
    }

    public byte getErrStat() {
        return errStat;
    }

    public void setErrStat(byte errStat) {
        this.errStat = errStat;
    }

    public String getErrString() {
        return errString;
    }

    public void setErrString(String errString) {
        this.errString = errString;
    }

    public Object getErrObject() {
        return errObject;
    }

    public void setErrObject(Object errObject) {
        this.errObject = errObject;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    /**
     * True for an IP or PF acknowledgement: the final reply to the same request is still to come.
     */
    public boolean isInProgress() {
        return inProgress;
    }
}
