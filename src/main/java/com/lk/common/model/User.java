/*
 * Account record returned by login: id and token, identity fields, real-name data and an under-age
 * limit with its message. Setters let the login type, third id, age, phone, id card, real name,
 * real_verify and head icon be updated in place. The rest are read-only and get values only by
 * reflection.
 */
package com.lk.common.model;

public class User {
    private String id;
    private String token;
    private String ppid;
    private String timestamp;
    private String verify;
    private boolean is_new_user;
    private String login_type;
    private boolean bind;
    private String third_id;
    private String age;
    private String gender;
    private String phone;
    private String create_time;
    private String id_card;
    private String real_name;
    /**
     * An int, reading 0 when unset.
     */
    private int real_verify;
    private String nick_name;
    private String head_icon;
    /**
     * An int paired with under_age_limit_msg; it is 0 when unset.
     */
    private int under_age_limit;
    private String under_age_limit_msg;

    /**
     * A user counts as valid once it carries both an id and a token.
     */
    public boolean isValid() {
        // Each null check comes before its length call, so no call is made on null. A one-space id
        // and token pass, while a null or empty value fails: id "42" with token "" returns false.
        return id != null && id.length() > 0 && token != null && token.length() > 0;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getPpid() {
        return ppid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getVerify() {
        return verify;
    }

    public boolean isIs_new_user() {
        return is_new_user;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public boolean isBind() {
        return bind;
    }

    public String getThird_id() {
        return third_id;
    }

    public void setThird_id(String third_id) {
        this.third_id = third_id;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public int getReal_verify() {
        return real_verify;
    }

    public void setReal_verify(int real_verify) {
        this.real_verify = real_verify;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getHead_icon() {
        return head_icon;
    }

    public void setHead_icon(String head_icon) {
        this.head_icon = head_icon;
    }

    public int getUnder_age_limit() {
        return under_age_limit;
    }

    public String getUnder_age_limit_msg() {
        return under_age_limit_msg;
    }
}
