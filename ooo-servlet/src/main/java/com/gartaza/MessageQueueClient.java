/*
 * Wraps a MessageQueue, created in the constructor, behind integer status calls. openOrCreate can
 * create a named queue before opening it. send puts a string, receive reads into the caller's
 * buffer with a timeout, and close ends the session. The other methods return the queue's codes
 * unchanged.
 */
package com.gartaza;

import java.io.IOException;

import lotus.notes.internal.MessageQueue;

public class MessageQueueClient {

    public MessageQueue queue = null;

    public final static int BUFFER_SIZE = 4096;
    public final static int STATUS_OK = 0;
    public final static int ERR_EXISTS = 1121;
    public final static int ERR_TIMEOUT = 1119;

    public MessageQueueClient() {        
        queue = new MessageQueue();
    }

    public boolean isConnected(){
        // This only checks that the field is non-null. The constructor sets it, so the result is
        // true unless queue is set to null, whether or not open ever succeeded.
        boolean value = false;
        if(queue != null){                  
            value = true;    
        }        
        return value;
    }
        
    public int open(String name){
        return openOrCreate(name,false);
    }
    
    public int openOrCreate(String name, boolean create) {

        int status = STATUS_OK;

        if(create){
            status = queue.create(name, 0, 0);
        }
        
        // open after a successful create, when no create was asked for, or when the queue already exists
        if (status == STATUS_OK || status == ERR_EXISTS) {
            status = queue.open(name, 0);
        } 
        return status;
    }

    public int send(String message){   
        
        int status = STATUS_OK;        
        try {
            byte[] msgBytes = message.getBytes("utf-8");
            // The length is the UTF-8 byte count, not the character count: "é" gives 2, not 1.
            status = queue.put(0,message, msgBytes.length, 0, 0);
        } catch(IOException e){
            // encoding failure is ignored; status stays STATUS_OK
        }
        return status;
    }
    
    
    public int receive(StringBuffer buffer){
        return receive(buffer,500);
    }
    
    
    public int receive(StringBuffer buffer, int timeout){
        
        return queue.get(buffer, BUFFER_SIZE, 1, timeout);
    }
    
    public int close(){
        return queue.close(0);
    }
    
}
