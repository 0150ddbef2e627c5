package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * What every answer carries: rs is 1 when the call went through; errorCode holds the message of
 * a failed one.
 */
public class BaseModel implements Serializable {

    /**
     * Every model inherits Serializable from here.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An int, so an answer lacking it reads as 0. By the rule above, that is not a call that went
     * through.
     */
    private int rs;

    private String errorCode;

    public int getRs() {
        return rs;
    }

    public void setRs(int rs) {
        this.rs = rs;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 1 when the server sent a message to show, in errorCode.
     */
    private int alert;

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }
}
