package com.valmefen.app.stay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterparkLoginDataTest {
    @Test
    public void loginResultIsReadFromTheXml() {
        InterparkLoginData data = InterparkLoginData.setAppInterparkLogin(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESULT><RES_CODE>0000</RES_CODE>"
                        + "<RES_MESSAGE>성공</RES_MESSAGE><MEM_NO>12345</MEM_NO><MEM_GRADE>VIP</MEM_GRADE>"
                        + "<USER><USER_ID>stay01</USER_ID><USER_NAME>홍길동</USER_NAME></USER>"
                        + "<SESSION_ID>abc</SESSION_ID><COOKIE_VAL>c=1</COOKIE_VAL><TEMPINTERPARK_GUEST>N</TEMPINTERPARK_GUEST>"
                        + "<MEM_SEX>F</MEM_SEX><MARKETING_AGREE_YN>Y</MARKETING_AGREE_YN><MEM_BIRTH_YEAR>1990</MEM_BIRTH_YEAR>"
                        + "</RESULT>");

        InterparkLoginData expected = new InterparkLoginData();
        expected.setResCode("0000");
        expected.setResMessage("성공");
        expected.setMemNo("12345");
        expected.setUserId("stay01");
        expected.setUserName("홍길동");
        expected.setSessionId("abc");
        expected.setCookieVal("c=1");
        expected.setTempInterparkGuest("N");
        expected.setMemSex("F");
        expected.setMarketingAgreeYN("Y");
        expected.setMemBirthYear("1990");
        assertEquals(expected, data);
        assertNull(data.getSiteAgree());
    }

    @Test
    public void brokenXmlGivesNoData() {
        assertNull(InterparkLoginData.setAppInterparkLogin("<RESULT><RES_CODE>0000</RESULT>"));
    }
}
