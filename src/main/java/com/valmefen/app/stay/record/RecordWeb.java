/*
 * Carries one link URL, reachable directly as a public field or through the @Data accessors.
 */
package com.valmefen.app.stay.record;

import java.io.Serializable;

import lombok.Data;

@Data
public class RecordWeb implements Serializable {

	public String linkUrl;
}
