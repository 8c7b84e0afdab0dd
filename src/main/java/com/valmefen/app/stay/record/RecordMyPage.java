package com.valmefen.app.stay.record;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * The member card of the drawer menu, as RetrofitService.getMyPageData answers it.
 */
@Data
public class RecordMyPage implements Serializable {

	@SerializedName("MemberGrade")
	private String memberGrade;

	@SerializedName("MemberGradeNM")
	private String memberGradeNM;

	@SerializedName("HousingCouponCnt")
	private String housingCouponCnt;

	@SerializedName("IPointUse")
	private String iPointUse;

	public String getiPointUse() {
		return iPointUse;
	}
}
