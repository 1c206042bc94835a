package com.normevik.fractalsandroii.grocery;

import com.normevik.fractalsandroii.grocery.support.UtilHelper;

public class Globaldb {

/**
 * These paths are computed once when the class loads and do not follow later storage changes.
 */
static UtilHelper utHelper = new UtilHelper();
    // Path of sd card
    public static String baseDir = UtilHelper.getExternalStorageDirectory().toString();

    // Database Path where we want to save database
    public static String DB_FOLDER_PATH = baseDir+"/Database/";

    // Full path of the database file
    public static String DB_PATH =DB_FOLDER_PATH+"/MySupermarket.db";
}
