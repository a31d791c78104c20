/*
 * Holds seven string values in package-private fields, each stored and returned unchanged by a
 * matching getter and setter pair with no checks. Since only the implicit constructor exists,
 * every value stays null until its setter runs.
 */
package com.k12.gatekeeper.model;

public class AppointmentNotificationListPojo {

    /**
     * No access modifier, so other classes in this package can read or change these fields
     * directly and skip the setters.
     */
    String mTxtVisitorName;
    String mTxtPhoneNumber;
    String mTxtVisitingTime;
    String mTxtCategory;
    String mTxtStatus;
    String mImageviewVisitor;
    /**
     * Only this class has this seventh value; the other six fields match StaffNotificationListPojo
     * name for name.
     */
    String userId;

    /**
     * Accessor names keep the field's m prefix, as in getmTxtVisitorName, rather than a
     * capitalised property name.
     */
    public String getmTxtVisitorName() {
        return mTxtVisitorName;
    }

    public void setmTxtVisitorName(String mTxtVisitorName) {
        this.mTxtVisitorName = mTxtVisitorName;
    }

    public String getmTxtPhoneNumber() {
        return mTxtPhoneNumber;
    }

    public void setmTxtPhoneNumber(String mTxtPhoneNumber) {
        this.mTxtPhoneNumber = mTxtPhoneNumber;
    }

    public String getmTxtVisitingTime() {
        return mTxtVisitingTime;
    }

    public void setmTxtVisitingTime(String mTxtVisitingTime) {
        this.mTxtVisitingTime = mTxtVisitingTime;
    }

    public String getmTxtCategory() {
        return mTxtCategory;
    }

    public void setmTxtCategory(String mTxtCategory) {
        this.mTxtCategory = mTxtCategory;
    }

    public String getmTxtStatus() {
        return mTxtStatus;
    }

    public void setmTxtStatus(String mTxtStatus) {
        this.mTxtStatus = mTxtStatus;
    }

    public String getmImageviewVisitor() {
        return mImageviewVisitor;
    }

    public void setmImageviewVisitor(String mImageviewVisitor) {
        this.mImageviewVisitor = mImageviewVisitor;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
