/*
 * Groups a user's session values as strings, with Lombok @Data accessors.
 */
package com.valmefen.app.stay.record;

import java.io.Serializable;

import lombok.Data;

@Data
public class RecordSession implements Serializable {

	private String userId;
	private String userName;
	private String memNo;
	private String tempinterparkGuest;
	private String cookieVal;
}
