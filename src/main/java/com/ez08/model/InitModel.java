/*
 * Plain data holder of string fields, all public and null until assigned, with a toString for
 * inspection.
 */
package com.ez08.model;

public class InitModel {
    public String  id;
    public String type;
    public String title;
    public String uid;
    public String created;
    public String changed;
    public String field_initconfig_os;
    public String field_initconfig_ver;
    public String field_initconfig_socketip;
    public String field_initconfig_download_url;
    public String field_initconfig_ver_least;

    @Override
    public String toString() {
        // Lists every field in declaration order as name='value'. A null field prints as 'null'
        // inside the quotes, e.g. id='null', which looks the same as the literal string "null".
        return "InitModel{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", uid='" + uid + '\'' +
                ", created='" + created + '\'' +
                ", changed='" + changed + '\'' +
                ", field_initconfig_os='" + field_initconfig_os + '\'' +
                ", field_initconfig_ver='" + field_initconfig_ver + '\'' +
                ", field_initconfig_socketip='" + field_initconfig_socketip + '\'' +
                ", field_initconfig_download_url='" + field_initconfig_download_url + '\'' +
                ", field_initconfig_ver_least='" + field_initconfig_ver_least + '\'' +
                '}';
    }
}
