/*
 * Holds one logged-in user's details as plain strings, with a getter and setter for each of the
 * thirteen fields and no other logic, so callers parse any numeric or status value themselves. One
 * extra getter turns the stored relative head_img path into a full image address.
 */
package com.dorrezo.kuaidibang.model;

public class LoginInfo {

    /**
     * No constructor sets these fields, so each stays null until its setter runs.
     */
    private String userId;
    private String password;
    /**
     * Stores only the path part; getAllHead_img joins it to the server base.
     */
    private String head_img;
    private String username;
    private String birthday;
    private String c_id;
    private String fav;
    private String job;
    private String sex;
    private String shop_id;
    private String shop_status;
    private String tel;
    private String type;

    /**
     * Puts the fixed server base, which ends in a slash, in front of head_img, so head_img should
     * carry no leading slash: "a/b.png" yields base + "a/b.png". A null head_img gives the base
     * followed by the text "null", never a null result, because string concatenation turns null
     * into that word.
     */
    public String getAllHead_img() {
        return "http://203.0.113.10:80/" + head_img;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getC_id() {
        return c_id;
    }

    public String getFav() {
        return fav;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getJob() {
        return job;
    }

    public String getSex() {
        return sex;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getShop_status() {
        return shop_status;
    }

    public String getTel() {
        return tel;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setShop_status(String shop_status) {
        this.shop_status = shop_status;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
