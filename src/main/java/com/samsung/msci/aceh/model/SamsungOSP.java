/*
 * Simple XML model of the account profile reply rooted at UserVO, holding the base user record and
 * the user ID.
 */
package com.samsung.msci.aceh.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Samsung Account Model
 */
@Root(name = "UserVO")
public class SamsungOSP {
    @Element(name = "userBaseVO")
    public UserBaseVO userBaseVO;

    @Element(name = "userID")
    public String userId;
}
