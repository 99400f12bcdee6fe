/*
 * Serializable bean for a user profile: identity, avatar and background images, mood, nickname,
 * personal details, level and credit figures, activity times, counts, relation, approval values
 * and a result string. Every field is a String whose getter and setter store and return it
 * unchanged. Numeric and date values therefore need parsing by the caller, and any of them may be
 * null.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class UserInfo implements Serializable{

    /**
     * Explicit so the stream version does not depend on the computed default. That default shifts
     * with any member change and would then reject profiles serialized earlier.
     */
    private static final long serialVersionUID = -492696898299465654L;

    private String uid;

    private String username;

    private String icon;

    private String profiletopbg;

    private String mood;

    private String nickname;

    private String sex;

    private String birthday;

    /**
     * age and birthday are separate fields, and nothing here derives one from the other, so they
     * agree only if callers set both.
     */
    private String age;

    private String relation;

    /**
     * credits, userlv, oltime, topiccount, attens and fans hold numbers as text. Sorting or
     * summing them needs parsing, since string order puts "10" before "9".
     */
    private String credits;

    private String userlv;

    private String oltime;

    /**
     * joindate and lastvisit are kept exactly as received with no format enforced, so any parsing
     * must match the format the setter was given.
     */
    private String joindate;

    private String lastvisit;

    private String topiccount;

    private String attens;

    private String fans;

    /**
     * result is carried alongside the profile fields and read back through getResult. No logic in
     * this class acts on its value.
     */
    private String result;

    /**
     * approve and todayisapprove are Strings, so any yes/no test on them is a text comparison, and
     * null has to be handled explicitly.
     */
    private String approve;

    private String todayisapprove;

    /**
     * attention and relation are independent strings, and setting one never updates the other.
     */
    private String attention;


    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getApprove() {
        return approve;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public String getProfiletopbg() {
        return profiletopbg;
    }

    public void setProfiletopbg(String profiletopbg) {
        this.profiletopbg = profiletopbg;
    }

    public String getTodayisapprove() {
        return todayisapprove;
    }

    public void setTodayisapprove(String todayisapprove) {
        this.todayisapprove = todayisapprove;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public String getTopiccount() {
        return topiccount;
    }

    public void setTopiccount(String topiccount) {
        this.topiccount = topiccount;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getUserlv() {
        return userlv;
    }

    public void setUserlv(String userlv) {
        this.userlv = userlv;
    }

    public String getOltime() {
        return oltime;
    }

    public void setOltime(String oltime) {
        this.oltime = oltime;
    }

    public String getJoindate() {
        return joindate;
    }

    public void setJoindate(String joindate) {
        this.joindate = joindate;
    }

    public String getLastvisit() {
        return lastvisit;
    }

    public void setLastvisit(String lastvisit) {
        this.lastvisit = lastvisit;
    }

    public String getAttens() {
        return attens;
    }

    public void setAttens(String attens) {
        this.attens = attens;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
