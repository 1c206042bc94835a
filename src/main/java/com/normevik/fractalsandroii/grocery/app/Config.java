package com.normevik.fractalsandroii.grocery.app;

/**
 * Holds constants only, read through the class name.
 */
public class Config {
    // name of sms origin
    public static final String SMS_ORIGIN = "RM-BSHSMS";
    // delimiter used in the sms
    public static final String OTP_DELIMITER = ":";

}
