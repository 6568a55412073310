/*
 * Holds a user's profile as mutable string properties with plain getters and setters. Nothing here
 * validates, trims or derives values. Each field stays null until its setter runs, and a setter
 * stores whatever string it gets, null included. The full name is a separate field, so setting the
 * first or last name leaves it unchanged. The id can be set, but this class offers no getter for
 * it.
 */
package com.samsung.msci.aceh.model;

/**
 * A signed-in user's profile, as the sign-in providers and the profile screen fill it.
 */
public class User {
    private String userId;
    private String userFirstName;
    private String userLastName;
    /**
     * Kept apart from the first and last names; callers that change either of them must update
     * this field themselves.
     */
    private String userFullName;
    private String userEmail;
    /**
     * Whatever string the caller stores is kept unchanged; nothing here loads or checks it.
     */
    private String userPhoto;
    /**
     * Held as text; no date format is parsed or enforced here.
     */
    private String userBirthday;
    private String userGender;
    /**
     * Free text; this class defines no set of allowed values.
     */
    private String userSocmedType;
    private String userMaritalStatus;
    /**
     * Returned by getUserToken exactly as stored, with no expiry or format check.
     */
    private String userToken;
    private String userAddress;
    /**
     * A separate field from userId and userProfileId; the three are never linked or compared here.
     */
    private String userIdIdentity;
    private String userProfileId;
    /**
     * Stored as a string, so leading zeros and symbols such as a plus sign are kept as given.
     */
    private String userPhoneNumber;
    private String userProvinceName;
    private String userCity;
    /**
     * Like userUdid, a plain string with no length or format check.
     */
    private String userImei;
    private String userUdid;
    private String userOccupation;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserSocmedType() {
        return userSocmedType;
    }

    public void setUserSocmedType(String userSocmedType) {
        this.userSocmedType = userSocmedType;
    }

    public String getUserMaritalStatus() {
        return userMaritalStatus;
    }

    public void setUserMaritalStatus(String userMaritalStatus) {
        this.userMaritalStatus = userMaritalStatus;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getUserIdIdentity() {
        return userIdIdentity;
    }

    public void setUserIdIdentity(String userIdIdentity) {
        this.userIdIdentity = userIdIdentity;
    }

    public String getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(String userProfileId) {
        this.userProfileId = userProfileId;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getUserProvinceName() {
        return userProvinceName;
    }

    public void setUserProvinceName(String userProvinceName) {
        this.userProvinceName = userProvinceName;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getUserImei() {
        return userImei;
    }

    public void setUserImei(String userImei) {
        this.userImei = userImei;
    }

    public String getUserUdid() {
        return userUdid;
    }

    public void setUserUdid(String userUdid) {
        this.userUdid = userUdid;
    }

    public String getUserOccupation() {
        return userOccupation;
    }

    public void setUserOccupation(String userOccupation) {
        this.userOccupation = userOccupation;
    }
}
