/*
 * Carries a single popup URL, with Lombok @Data accessors.
 */
package com.valmefen.app.stay.record;

import java.io.Serializable;

import lombok.Data;

@Data
public class RecordPopup implements Serializable {

	private String popupUrl;
}
