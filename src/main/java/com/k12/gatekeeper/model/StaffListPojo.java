/*
 * Holds six string values. They can be set all at once through the six-argument constructor or one
 * at a time through setters, and matching getters return them unchanged.
 */
package com.k12.gatekeeper.model;

public class StaffListPojo {

    /**
     * These names use mText rather than the mTxt of the two notification classes, so the accessors
     * differ in name and the classes cannot be swapped for one another.
     */
    String mTextVisitorName;
    String mTextPhoneNumber;
    String mTextVisitingTime;
    String mTextCategory;
    String mTextStatus;
    String mImageView;

    /**
     * Leaves every field null until a setter runs. It has to be written out because declaring the
     * six-argument constructor removes the implicit default one.
     */
    public StaffListPojo(){

    }


    /**
     * Arguments are bound by position in field order. Swapping two strings at a call site still
     * compiles but stores each in the wrong field, and null is stored as given.
     */
    public StaffListPojo(String mTextVisitorName, String mTextPhoneNumber, String mTextVisitingTime, String mTextCategory, String mTextStatus, String mImageView) {
        this.mTextVisitorName               =       mTextVisitorName;
        this.mTextPhoneNumber               =       mTextPhoneNumber;
        this.mTextVisitingTime              =       mTextVisitingTime;
        this.mTextCategory                  =       mTextCategory;
        this.mTextStatus                    =       mTextStatus;
        this.mImageView                     =       mImageView;


    }

    public String getmTextVisitorName() {
        return mTextVisitorName;
    }

    public void setmTextVisitorName(String mTextVisitorName) {
        this.mTextVisitorName = mTextVisitorName;
    }

    public String getmTextPhoneNumber() {
        return mTextPhoneNumber;
    }

    public void setmTextPhoneNumber(String mTextPhoneNumber) {
        this.mTextPhoneNumber = mTextPhoneNumber;
    }

    public String getmTextVisitingTime() {
        return mTextVisitingTime;
    }

    public void setmTextVisitingTime(String mTextVisitingTime) {
        this.mTextVisitingTime = mTextVisitingTime;
    }

    public String getmTextCategory() {
        return mTextCategory;
    }

    public void setmTextCategory(String mTextCategory) {
        this.mTextCategory = mTextCategory;
    }

    public String getmTextStatus() {
        return mTextStatus;
    }

    public void setmTextStatus(String mTextStatus) {
        this.mTextStatus = mTextStatus;
    }

    public String getmImageView() {
        return mImageView;
    }

    public void setmImageView(String mImageView) {
        this.mImageView = mImageView;
    }
}
