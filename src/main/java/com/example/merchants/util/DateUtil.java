/*
 * Gives the server clock's offset from the local clock as a millisecond string.
 */
package com.example.merchants.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtil {

	/**
	 * 服务器时间（yyyy-MM-dd HH:mm:ss）减本机时间，单位毫秒；无法解析时为"0"
	 */
	public static String computerServerTimeDiff(String serverTime) {
		try {
			// Parsed in the device's default time zone; a positive result means the server is
			// ahead.
			long server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(serverTime).getTime();
			return String.valueOf(server - System.currentTimeMillis());
		} catch (ParseException e) {
			return "0";
		}
	}
}
