/*
 * Holds the fields of a login result read from an XML reply. setAppInterparkLogin pulls the
 * document through an XmlPullParser. It copies the text of twelve known elements into matching
 * string fields through the setters and ignores everything else. Any parse error yields null
 * instead of a partly filled object. equals, hashCode and toString all cover the same twelve
 * fields, so objects parsed from replies with the same values compare equal and hash alike.
 */
package com.valmefen.app.stay.util;

import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class InterparkLoginData {
    /**
     * Element names of the login reply. The parser compares against its own string literals, not
     * these constants, and only twelve of the names here have a field in this class.
     */
    public static final String RES_CODE               = "RES_CODE";
    public static final String MEM_NO                 = "MEM_NO";
    public static final String HMEM_NO                = "HMEM_NO";
    public static final String TMEM_NO                = "TMEM_NO";
    public static final String PMD_SEQ                = "PMD_SEQ";
    public static final String MEM_HASH               = "MEM_HASH";
    public static final String RES_MESSAGE            = "RES_MESSAGE";
    public static final String USER_NAME              = "USER_NAME";
    public static final String SESSION_ID             = "SESSION_ID";
    public static final String USER_ID                = "USER_ID";
    public static final String COOKIE_VAL             = "COOKIE_VAL";
    public static final String TEMPINTERPARK_GUEST    = "TEMPINTERPARK_GUEST";
    public static final String MEM_SEX                = "MEM_SEX";
    public static final String MARKETING_AGREE_YN     = "MARKETING_AGREE_YN";
    public static final String MEM_BIRTH_YEAR         = "MEM_BIRTH_YEAR";
    public static final String SITE_AGREE             = "SITE_AGREE";
    public static final String DORM_TARGET_URL        = "DORM_TARGET_URL";
    public static final String MEM_DORM_TARGET        = "MEM_DORM_TARGET";
    public static final String MEM_GRADE              = "MEM_GRADE";
    public static final String INTERPARK_STAMP        = "INTERPARK_STAMP";

    /**
     * Each field stays null when its element is absent; an element that is present but empty gives
     * an empty string instead.
     */
    private String resCode;
    private String memNo;
    private String resMessage;
    private String userName;
    private String userId;
    private String cookieVal;
    private String sessionId;
    private String tempInterparkGuest;
    private String memSex;
    private String marketingAgreeYN;
    private String memBirthYear;
    private String siteAgree;

    /**
     * Starts every field as null, the same values Java would give by default, so a missing element
     * and a never-set field look alike.
     */
    public InterparkLoginData() {
        this.resCode = null;
        this.memNo = null;
        this.resMessage = null;
        this.userName = null;
        this.userId = null;
        this.cookieVal = null;
        this.sessionId = null;
        this.tempInterparkGuest = null;
        this.memSex = null;
        this.marketingAgreeYN = null;
        this.memBirthYear = null;
        this.siteAgree = null;
    }

    /**
     * Parses xmlData in one pass and returns a new object, or null when anything throws, including
     * null or malformed input, so callers must check for null. Element names match
     * case-sensitively at any depth, so <A><MEM_NO>7</MEM_NO></A> still sets memNo to 7. A
     * repeated element overwrites the earlier value.
     */
    public static InterparkLoginData setAppInterparkLogin(String xmlData) {
        InterparkLoginData data = new InterparkLoginData();

        String tag = "";
        try {

            // A fresh factory and parser are made per call, so separate calls share no parser
            // state.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlData));

            // Walks every parse event until the document ends; only START_TAG is acted on, and
            // text, end tags and other events fall through the switch untouched.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Namespace processing is off by default, so getName returns the raw name
                        // and a prefixed tag such as x:MEM_NO will not match any branch.
                        tag = parser.getName();

                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the loop's next() moves past it. If a matched element holds child
                        // elements, nextText throws and the whole parse returns null. For example
                        // <RES_CODE>0000</RES_CODE><USER_ID>abc</USER_ID> sets resCode to 0000 and
                        // userId to abc, leaving the other ten fields null.
                        if (tag.equals("RES_CODE")) {
                            data.setResCode(parser.nextText());
                        } else if (tag.equals("MEM_NO")) {
                            data.setMemNo(parser.nextText());
                        } else if (tag.equals("RES_MESSAGE")) {
                            data.setResMessage(parser.nextText());
                        } else if (tag.equals("USER_NAME")) {
                            data.setUserName(parser.nextText());
                        } else if (tag.equals("SESSION_ID")) {
                            data.setSessionId(parser.nextText());
                        } else if (tag.equals("USER_ID")) {
                            data.setUserId(parser.nextText());
                        } else if (tag.equals("COOKIE_VAL")) {
                            data.setCookieVal(parser.nextText());
                        } else if (tag.equals("TEMPINTERPARK_GUEST")) {
                            data.setTempInterparkGuest(parser.nextText());
                        } else if (tag.equals("MEM_SEX")) {
                            data.setMemSex(parser.nextText());
                        } else if (tag.equals("MARKETING_AGREE_YN")) {
                            data.setMarketingAgreeYN(parser.nextText());
                        } else if (tag.equals("MEM_BIRTH_YEAR")) {
                            data.setMemBirthYear(parser.nextText());
                        } else if (tag.equals("SITE_AGREE")) {
                            data.setSiteAgree(parser.nextText());
                        }
                }
            }

        } catch (Exception ex) {
            // Any failure drops the partly built object, so callers see either a finished pass or
            // null, never a mix.
            Log.e("InterparkLoginData : ", ex.getMessage());
            return null;
        }

        return data;
    }

    /**
     * Lets a subclass override this to refuse equality with plain instances; equals asks the other
     * object too, which keeps a.equals(b) and b.equals(a) in step.
     */
    protected boolean canEqual(Object other) {
        return other instanceof InterparkLoginData;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else if(!(o instanceof InterparkLoginData)) {
            return false;
        } else {
            InterparkLoginData other = (InterparkLoginData)o;
            // Called on other with this, so a subclass on either side can veto the match.
            if(!other.canEqual(this)) {
                return false;
            } else {
                // Each field is compared the same null-safe way, in a fixed order. Two nulls
                // match, null against a value fails, and otherwise String.equals decides. The
                // first mismatch returns false at once.
                String thisValue = this.getResCode();
                String otherValue = other.getResCode();
                if(thisValue == null) {
                    if(otherValue != null) {
                        return false;
                    }
                } else if(!thisValue.equals(otherValue)) {
                    return false;
                }

                thisValue = this.getMemNo();
                otherValue = other.getMemNo();
                if(thisValue == null) {
                    if(otherValue != null) {
                        return false;
                    }
                } else if(!thisValue.equals(otherValue)) {
                    return false;
                }

                thisValue = this.getResMessage();
                otherValue = other.getResMessage();
                if(thisValue == null) {
                    if(otherValue != null) {
                        return false;
                    }
                } else if(!thisValue.equals(otherValue)) {
                    return false;
                }

                thisValue = this.getUserName();
                otherValue = other.getUserName();
                if(thisValue == null) {
                    if(otherValue != null) {
                        return false;
                    }
                } else if(!thisValue.equals(otherValue)) {
                    return false;
                }

                thisValue = this.getUserId();
                otherValue = other.getUserId();
                if(thisValue == null) {
                    if(otherValue != null) {
                        return false;
                    }
                } else if(!thisValue.equals(otherValue)) {
                    return false;
                }

                thisValue = this.getCookieVal();
                otherValue = other.getCookieVal();
                if(thisValue == null) {
                    if(otherValue != null) {
                        return false;
                    }
                } else if(!thisValue.equals(otherValue)) {
                    return false;
                }

                thisValue = this.getSessionId();
                otherValue = other.getSessionId();
                if(thisValue == null) {
                    if(otherValue != null) {
                        return false;
                    }
                } else if(!thisValue.equals(otherValue)) {
                    return false;
                }

                thisValue = this.getTempInterparkGuest();
                otherValue = other.getTempInterparkGuest();
                if(thisValue == null) {
                    if(otherValue != null) {
                        return false;
                    }
                } else if(!thisValue.equals(otherValue)) {
                    return false;
                }

                thisValue = this.getMemSex();
                otherValue = other.getMemSex();
                if(thisValue == null) {
                    if(otherValue != null) {
                        return false;
                    }
                } else if(!thisValue.equals(otherValue)) {
                    return false;
                }

                thisValue = this.getMarketingAgreeYN();
                otherValue = other.getMarketingAgreeYN();
                if(thisValue == null) {
                    if(otherValue != null) {
                        return false;
                    }
                } else if(!thisValue.equals(otherValue)) {
                    return false;
                }

                thisValue = this.getMemBirthYear();
                otherValue = other.getMemBirthYear();
                if(thisValue == null) {
                    if(otherValue != null) {
                        return false;
                    }
                } else if(!thisValue.equals(otherValue)) {
                    return false;
                }

                // siteAgree is the twelfth and last field; hashCode uses the same twelve, so
                // objects equal here also hash the same.
                String thisSiteAgree = this.getSiteAgree();
                String otherSiteAgree = other.getSiteAgree();
                if(thisSiteAgree == null) {
                    if(otherSiteAgree != null) {
                        return false;
                    }
                } else if(!thisSiteAgree.equals(otherSiteAgree)) {
                    return false;
                }

                // Reached only when all twelve fields matched.
                return true;
            }
        }
    }

    /**
     * Plain accessors return the stored string as is, possibly null; equals, hashCode and toString
     * read the fields through them.
     */
    public String getCookieVal() {
        return this.cookieVal;
    }

    public String getMarketingAgreeYN() {
        return this.marketingAgreeYN;
    }

    public String getMemBirthYear() {
        return this.memBirthYear;
    }

    public String getMemNo() {
        return this.memNo;
    }

    public String getMemSex() {
        return this.memSex;
    }

    public String getResCode() {
        return this.resCode;
    }

    public String getResMessage() {
        return this.resMessage;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getSiteAgree() {
        return this.siteAgree;
    }

    public String getTempInterparkGuest() {
        return this.tempInterparkGuest;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    @Override
    public int hashCode() {
        // Seeds with the first field, then folds in each other field as result * 59 + field hash,
        // with null counting as 43; int overflow simply wraps. With every field null, the first
        // step gives 43 + 59 = 102 and the next gives 102 * 59 + 43 = 6061. The remaining ten
        // fields follow the same way.
        String value = this.getResCode();
        int result = (value == null?43:value.hashCode()) + 59;
        value = this.getMemNo();
        result = result * 59 + (value == null?43:value.hashCode());
        value = this.getResMessage();
        result = result * 59 + (value == null?43:value.hashCode());
        value = this.getUserName();
        result = result * 59 + (value == null?43:value.hashCode());
        value = this.getUserId();
        result = result * 59 + (value == null?43:value.hashCode());
        value = this.getCookieVal();
        result = result * 59 + (value == null?43:value.hashCode());
        value = this.getSessionId();
        result = result * 59 + (value == null?43:value.hashCode());
        value = this.getTempInterparkGuest();
        result = result * 59 + (value == null?43:value.hashCode());
        value = this.getMemSex();
        result = result * 59 + (value == null?43:value.hashCode());
        value = this.getMarketingAgreeYN();
        result = result * 59 + (value == null?43:value.hashCode());
        value = this.getMemBirthYear();
        result = result * 59 + (value == null?43:value.hashCode());
        value = this.getSiteAgree();
        result = result * 59 + (value == null?43:value.hashCode());
        return result;
    }

    /**
     * Setters store the argument as given, null included, with no checks; the parser fills fields
     * only through them.
     */
    public void setCookieVal(String cookieVal) {
        this.cookieVal = cookieVal;
    }

    public void setMarketingAgreeYN(String marketingAgreeYN) {
        this.marketingAgreeYN = marketingAgreeYN;
    }

    public void setMemBirthYear(String memBirthYear) {
        this.memBirthYear = memBirthYear;
    }

    public void setMemNo(String memNo) {
        this.memNo = memNo;
    }

    public void setMemSex(String memSex) {
        this.memSex = memSex;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public void setResMessage(String resMessage) {
        this.resMessage = resMessage;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSiteAgree(String siteAgree) {
        this.siteAgree = siteAgree;
    }

    public void setTempInterparkGuest(String tempInterparkGuest) {
        this.tempInterparkGuest = tempInterparkGuest;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Prints every field by name, with unset ones shown as null, including the cookie and
        // session values.
        return "InterparkLoginData(resCode=" + this.getResCode() + ", memNo=" + this.getMemNo() + ", resMessage=" + this.getResMessage() + ", userName=" + this.getUserName() + ", userId=" + this.getUserId() + ", cookieVal=" + this.getCookieVal() + ", sessionId=" + this.getSessionId() + ", tempInterparkGuest=" + this.getTempInterparkGuest() + ", memSex=" + this.getMemSex() + ", marketingAgreeYN=" + this.getMarketingAgreeYN() + ", memBirthYear=" + this.getMemBirthYear() + ", siteAgree=" + this.getSiteAgree() + ")";
    }
}
