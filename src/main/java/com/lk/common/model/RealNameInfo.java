/*
 * Read-only identity record: user id, name, id card and age as Strings, plus real_verify as an int
 * that reads 0 when unset.
 */
package com.lk.common.model;

public class RealNameInfo {
    private String user_id;
    private String real_name;
    private String id_card;
    private String age;
    private int real_verify;

    public String getUser_id() {
        return user_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getId_card() {
        return id_card;
    }

    public String getAge() {
        return age;
    }

    public int getReal_verify() {
        return real_verify;
    }
}
