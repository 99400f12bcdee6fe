/*
 * Serializable bean holding one message record: sender and recipient names and ids, avatar,
 * subject, body, message id and two date-time strings. Every value is a String that its setter
 * stores and its getter returns unchanged, so parsing ids or times and handling null is left to
 * the caller.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class PMDetail implements Serializable {

    /**
     * Default Java serialization compares this value on read, so changing it makes earlier
     * serialized PMDetail objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = -2723856089273920924L;

    private static final String TAG = PMDetail.class.getSimpleName();

    /**
     * Default serialization records field names, so renaming a field, even by changing the case of
     * its first letter, silently drops that value from data written earlier.
     */
    private String Avafrom;

    private String Message;

    private String Msgfrom;

    private String Msgfromid;

    private String Msgto;

    private String Msgtoid;

    private String Pmid;

    private String Postdatetime;

    private String Subject;

    /**
     * Separate from Postdatetime, and no setter links the two, so each must be filled on its own.
     */
    private String pdatetime;


    public String getAvafrom() {
        return Avafrom;
    }

    public void setAvafrom(String avafrom) {
        Avafrom = avafrom;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getMsgfrom() {
        return Msgfrom;
    }

    public void setMsgfrom(String msgfrom) {
        Msgfrom = msgfrom;
    }

    public String getMsgfromid() {
        return Msgfromid;
    }

    public void setMsgfromid(String msgfromid) {
        Msgfromid = msgfromid;
    }

    public String getMsgto() {
        return Msgto;
    }

    public void setMsgto(String msgto) {
        Msgto = msgto;
    }

    public String getMsgtoid() {
        return Msgtoid;
    }

    public void setMsgtoid(String msgtoid) {
        Msgtoid = msgtoid;
    }

    public String getPmid() {
        return Pmid;
    }

    public void setPmid(String pmid) {
        Pmid = pmid;
    }

    public String getPostdatetime() {
        return Postdatetime;
    }

    public void setPostdatetime(String postdatetime) {
        Postdatetime = postdatetime;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getPdatetime() {
        return pdatetime;
    }

    public void setPdatetime(String pdatetime) {
        this.pdatetime = pdatetime;
    }
}
