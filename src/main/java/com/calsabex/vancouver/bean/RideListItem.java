/*
 * Serializable bean describing one ride listing: identifiers, titles, category, poster,
 * coordinates, distance, contacts, status and type, timing, and start and end points. All nineteen
 * fields are Strings, each with a plain setter followed by its getter. Nothing is validated,
 * converted or defaulted, so every value is null until set and callers do any parsing.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class RideListItem implements Serializable {

    /**
     * An explicit version, so stored objects keep loading after edits that leave the field layout
     * compatible. Changing it rejects all data written before.
     */
    private static final long serialVersionUID = 475834034674512868L;
    private static final String TAG = RideListItem.class.getSimpleName();

    private String itemid;

    private String apptitle;

    private String title;

    private String cid;

    private String categoryname;

    private String logo;

    private String poster;

    private String posterid;

    /**
     * lat and lng are stored as text. Code that computes with them must parse both and cope with
     * null or malformed values.
     */
    private String lat;

    private String lng;

    /**
     * dis is stored as given, not derived from lat and lng here, so nothing in this class keeps
     * the three consistent.
     */
    private String dis;

    private String contacts;

    private String updatetime;

    private String tags;

    private String ridestatus;

    /**
     * ridetypes is a single String. If it carries several values, they stay in whatever combined
     * form the setter received, and splitting them is up to the caller.
     */
    private String ridetypes;

    /**
     * starttime and updatetime are unparsed text, so ordering listings by time needs parsing
     * first. String order may not match time order.
     */
    private String starttime;

    private String start;

    private String end;


    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getItemid() {
        return itemid;
    }

    public void setApptitle(String apptitle) {
        this.apptitle = apptitle;
    }

    public String getApptitle() {
        return apptitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getPoster() {
        return poster;
    }

    public void setPosterid(String posterid) {
        this.posterid = posterid;
    }

    public String getPosterid() {
        return posterid;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLng() {
        return lng;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public String getDis() {
        return dis;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getContacts() {
        return contacts;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTags() {
        return tags;
    }

    public void setRidestatus(String ridestatus) {
        this.ridestatus = ridestatus;
    }

    public String getRidestatus() {
        return ridestatus;
    }

    public void setRidetypes(String ridetypes) {
        this.ridetypes = ridetypes;
    }

    public String getRidetypes() {
        return ridetypes;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStart() {
        return start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getEnd() {
        return end;
    }
}
