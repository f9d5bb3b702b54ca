/*
 * Checked exception whose reason is the given message, or "unknown" when none is given.
 */
package com.gartaza;

class QueueException extends Exception {

    String reason;

    public QueueException() {
        reason = "unknown";
    }

    public QueueException(String str) {
        super(str);
        reason = str;
    }
    
    public String getReason(){
        return reason;
    }
}
