/*
 * Maps a JSON notification-list response through Gson's field-name annotations, holding a result
 * code, message, count, the request-parameter block and a list of message entries, each with
 * nested content. Lombok's @Data generates the accessors, equals, hashCode and toString for the
 * outer and each inner class.
 */
package com.valmefen.app.stay.record;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class RecordNotificationList {
    @SerializedName("res_code")
    private int resCode;
    @SerializedName("res_msg")
    private String resMsg;
    /**
     * The count arrives and stays a string, so callers must parse it themselves.
     */
    @SerializedName("res_cnt")
    private String resCnt;
    @SerializedName("req_param")
    private RequestParam reqParam;
    @SerializedName("res_data")
    private List<ResponseData> resData;

    @Data
    public class RequestParam{
        @SerializedName("app_id")
        private String appId;
        @SerializedName("app_ver")
        private String appVersion;
        /**
         * JSON key app_dev binds to the field named Android, so Lombok exposes getAndroid and
         * setAndroid.
         */
        @SerializedName("app_dev")
        private String Android;
        @SerializedName("upper_msg_id")
        private String upperMsgId;
        @SerializedName("under_msg_id")
        private String underMsgId;
        @SerializedName("msg_type")
        private String msgType;
        @SerializedName("limit")
        private String limit;
    }

    @Data
    public class ResponseData{
        @SerializedName("msg_id")
        private String msgId;
        @SerializedName("app_id")
        private String appId;
        @SerializedName("msg_type")
        private String msgType;
        @SerializedName("title")
        private String title;
        @SerializedName("created")
        private String created;
        /**
         * Times stay raw strings; nothing here parses them into dates.
         */
        @SerializedName("readtime")
        private String readTime;
        @SerializedName("link")
        private String link;
        /**
         * Content carries its own title and link alongside the entry-level ones.
         */
        @SerializedName("content")
        private Content content;
        @Data
        public class Content{
            @SerializedName("title")
            private String title;
            @SerializedName("message")
            private String message;
            @SerializedName("link")
            private String link;
            /**
             * Lombok keeps the snake-case field name, giving getLink_label and setLink_label.
             */
            @SerializedName("link_label")
            private String link_label;
        }
    }
}
