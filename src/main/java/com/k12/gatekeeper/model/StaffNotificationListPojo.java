/*
 * Holds the same six string values as AppointmentNotificationListPojo but without its userId. Each
 * getter and setter returns or stores a value unchanged.
 */
package com.k12.gatekeeper.model;

/**
 * No constructor is declared, so an instance starts with every field null and is filled one setter
 * at a time.
 */
public class StaffNotificationListPojo {

    /**
     * Package-private, so code in the same package can bypass the setters.
     */
    String mTxtVisitorName;
    String mTxtPhoneNumber;
    String mTxtVisitingTime;
    String mTxtCategory;
    String mTxtStatus;
    String mImageviewVisitor;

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
}
