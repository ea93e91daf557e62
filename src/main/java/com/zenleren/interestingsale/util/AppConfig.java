package com.zenleren.interestingsale.util;

/**
 * App-wide constants.
 */
public class AppConfig {

    /**
     * Base of every ApiService path (they are relative, "api/v1/..."), so it must end in "/". It
     * points at the local stub shop server.
     */
    public static String baseUrl = "http://127.0.0.1:8089/";

    /*登录token的存储key*/
    public static String tokenKey = "token";

    /*用户id的存储key*/
    public static String uidKey = "uid";

    /**
     * WeChat credentials: placeholders, not real keys.
     */
    public static String wxAppId = "wx0000000000000000";
    public static String wxAppSecret = "";
}
