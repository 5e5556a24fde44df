/*
 * Holds one person's profile fields as public strings, each starting empty, and prints them all in
 * one line through toString.
 */
package com.tencent.ysdk.module.user;

/**
 * One user's profile as a user info query gives it.
 */
public class PersonInfo {
    public String nickName = "";
    public String openId = "";
    public String userId = "";
    /**
     * Gender is kept as text, not as a number.
     */
    public String gender = "";
    public String pictureSmall = "";
    public String pictureMiddle = "";
    public String pictureLarge = "";
    public String province = "";
    public String city = "";
    public String country = "";

    @Override
    public String toString() {
        // Prints every field in declaration order, comma separated.
        return "nickName: " + nickName + ", openId: " + openId + ", userId: " + userId + ", gender: " + gender
                + ", pictureSmall: " + pictureSmall + ", pictureMiddle: " + pictureMiddle + ", pictureLarge: "
                + pictureLarge + ", province: " + province + ", city: " + city + ", country: " + country;
    }
}
