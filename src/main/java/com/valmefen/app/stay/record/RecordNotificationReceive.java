/*
 * Holds a JSON reply that Gson maps onto fields through the @SerializedName keys: a result code
 * and message wrap res_data, which carries one notification record, whose content object in turn
 * carries the display payload. Lombok's @Data supplies getters, setters, equals, hashCode and
 * toString at each level.
 */
package com.valmefen.app.stay.record;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class RecordNotificationReceive implements Serializable {

	/**
	 * Typed as int, so the res_code value in the JSON must be numeric.
	 */
	@SerializedName("res_code")
	private int resCode;

	@SerializedName("res_msg")
	private String resMsg;

	@SerializedName("res_data")
	private ResponseData resData;

	@Data
	public class ResponseData implements Serializable {

		@SerializedName("app_id")
		private String appId;

		@SerializedName("mem_no")
		private String memNo;

		@SerializedName("title")
		private String title;

		@SerializedName("msg_id")
		private String msgId;

		@SerializedName("msg_type")
		private String msgType;

		@SerializedName("created")
		private String created;

		@SerializedName("readtime")
		private String readTime;

		@SerializedName("linktime")
		private String linkTime;

		@SerializedName("msg_status")
		private String msgStatus;

		@SerializedName("content")
		private Content content;

		@SerializedName("msg_yn")
		private String msgYn;

		@SerializedName("link")
		private String link;

		@SerializedName("read_type")
		private String readType;

		@SerializedName("expire")
		private String expire;

		@Data
		public class Content implements Serializable {

			@SerializedName("target_os")
			private String targetOS;

			@SerializedName("title")
			private String title;

			@SerializedName("headline")
			private String headline;

			@SerializedName("message")
			private String message;

			@SerializedName("image")
			private String image;

			@SerializedName("bpImage")
			private String bpImage;

			@SerializedName("etcInfo")
			private String etcInfo;

			@SerializedName("link")
			private String link;

			@SerializedName("link_label")
			private String linkLabel;

			@SerializedName("expire")
			private String expire;

			@Data
			public class BpImage {
				@SerializedName("image")
				private String image;
			}
		}
	}
}
