/*
 * Holds the partner application and user IDs and an RSA private and public key as public static
 * string constants, fixed at compile time and read without an instance.
 */
package com.ixtenia.androidlibrary;

/**
 * 合作伙伴ID和RSA私钥设置
 */
public class PartnerConfig {
	public static final String applicationID = "YOUR_APPLICATION_ID";  //合作伙伴ID
	public static final String userID = "YOUR_USER_ID"; //合作伙伴ID
	
	// 请填写您申请的RSA私钥
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	
	// 请填写您申请的RSA公钥
	public static final String RSA_PUBLIC = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMf+jy20huu27FFwybwgLzxDAsFJKisia0GcV+RWiFMD+e6b6uoOgqdGE5dEvCM/i2gQrfjdSrg+Y9g9Pk5+gLsCAwEAAQ==";

}
