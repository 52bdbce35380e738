/*
 * Validates fixed-line numbers against one pattern that must match the whole string.
 */
package com.example.merchants.util;

public class CheckPhoneAndEmail {

	/** 固定电话/传真：可带区号（0开头3-4位，可加"-"），号码7-8位 */
	public static boolean isTelNO(String tel) {
		return tel.matches("(0\\d{2,3}-?)?\\d{7,8}");
	}
}
