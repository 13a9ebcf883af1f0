package com.ez08.module.chat.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Decoded chat message body. The field names are the wire keys of the JSON that is Base64-encoded
 * into field_ezd_msg: {"text":..,"image":..,"attachment":..,"notify":..}. Null fields are left out
 * by Gson, so a text-only body stays {"text":..}. attachment is itself a JSON string of the form
 * {"mime":..,"data":{..}}.
 */
public class EzMsg {

    private String text;
    private String image;
    private String attachment;
    private String notify;

    public EzMsg() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    /**
     * Parses attachment; null when it is empty or not valid JSON.
     */
    public AttachmentBean getAttachmentBean() {
        if (TextUtils.isEmpty(attachment)) {
            return null;
        }
        try {
            return new Gson().fromJson(attachment, AttachmentBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class AttachmentBean {

        private String mime;
        private DataBean data;

        public String getMime() {
            return mime;
        }

        public void setMime(String mime) {
            this.mime = mime;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * audio uses url, dur and uid; location uses url, lat, lng and address.
         */
        public static class DataBean {

            private String url;
            private String dur;
            private String uid;
            private String lat;
            private String lng;
            private String address;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getDur() {
                return dur;
            }

            public void setDur(String dur) {
                this.dur = dur;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public void setLng(String lng) {
                this.lng = lng;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }
        }
    }
}
