/*
 * Holds a user's basic account record, filled by the Simple XML framework from a userBaseVO
 * element whose child elements share the field names. Every element is optional. A missing element
 * leaves a String field null and an int field 0. Flags, codes and date-times are all kept as raw
 * text, and nothing here parses or checks them.
 */
package com.samsung.msci.aceh.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * @Description 사용자 기본 정보
 */
@Root(name="userBaseVO")
public class UserBaseVO {
    @Element(name = "userDisplayName", required = false)
    public String userDisplayName;
    @Element(name = "countryCode", required = false)
    public String countryCode;
    @Element(name = "userName", required = false)
    public String userName;
    @Element(name = "checkEmailValidation", required = false)
    public String checkEmailValidation;
    @Element(name = "emailValidationDatetime", required = false)
    public String emailValidationDatetime;
    @Element(name = "dataCollectionAccepted", required = false)
    public String dataCollectionAccepted;
    @Element(name = "onwardTransferAccepted", required = false)
    public String onwardTransferAccepted;
    @Element(name = "advertisementAcceptYNFlag", required = false)
    public String advertisementAcceptYNFlag;
    @Element(name = "emailReceiveYNFlag", required = false)
    public String emailReceiveYNFlag;
    @Element(name = "joinChannelDetailCode", required = false)
    public String joinChannelDetailCode;
    /**
     * A missing element leaves this at 0, so 0 cannot be told apart from an absent status.
     */
    @Element(name = "userStatusCode", required = false)
    public int userStatusCode;
    @Element(name = "languageCode", required = false)
    public String languageCode;
    @Element(name = "joinDatetime", required = false)
    public String joinDatetime;
    @Element(name = "receiveSMSPhoneNumberText", required = false)
    public String receiveSMSPhoneNumberText;
    /**
     * Kept as a separate text field beside joinDatetime, with no conversion between the two.
     */
    @Element(name = "joinDateTimeSec", required = false)
    public String joinDateTimeSec;
    @Element(name = "foreignerYNFlag", required = false)
    public String foreignerYNFlag;
    @Element(name = "emailValidationYNFlag", required = false)
    public String emailValidationYNFlag;
    @Element(name = "receiveEmailText", required = false)
    public String receiveEmailText;
    /**
     * Same rule as userStatusCode: an absent element reads as 0.
     */
    @Element(name = "userTypeCode", required = false)
    public int userTypeCode;
    @Element(name = "userLocalTimezoneCode", required = false)
    public String userLocalTimezoneCode;
    @Element(name = "joinChannelCode", required = false)
    public String joinChannelCode;

}
