/*
 * Plain data holder for one profile, with a getter and setter for each field. Every String field
 * starts as "" and the sync flag starts as false, so a fresh Profile returns those defaults rather
 * than null until a setter replaces them.
 */
package org.zalvelor.surveymanager.model;

/**
 * The signed-in surveyor's profile, stored as JSON under the "profile" preference. Picture fields
 * start empty so that screens can read them before a picture is ever set.
 */
public class Profile extends BaseModel {
    private String email = "";
    private String gender = "";
    private String mobileNumber = "";
    private String name = "";
    private String profilePic = "";
    private String profilePicPath = "";
    private String profilePicPublicUrl = "";
    /**
     * Boxed Boolean, so a setter call with null is kept and the getter then returns null; callers
     * that unbox it need a value here.
     */
    private Boolean profilePicSyncStatus = false;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getProfilePicPath() {
        return profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public String getProfilePicPublicUrl() {
        return profilePicPublicUrl;
    }

    public void setProfilePicPublicUrl(String profilePicPublicUrl) {
        this.profilePicPublicUrl = profilePicPublicUrl;
    }

    public Boolean getProfilePicSyncStatus() {
        return profilePicSyncStatus;
    }

    public void setProfilePicSyncStatus(Boolean profilePicSyncStatus) {
        this.profilePicSyncStatus = profilePicSyncStatus;
    }
}
