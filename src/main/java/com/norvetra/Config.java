/*
 * Holds app-wide constants: the API host root, an SD-card folder name and one endpoint.
 */
package com.norvetra;

public class Config {

    public static final String HOST_NAME = "https://api.sample.example/";

    public static final String APP_SDCARD_DIR = "norvetra";


    /*教学圈列表*/
    public static final String JX_LIST = HOST_NAME + "api/GetJxList_7_1.ashx";
}
