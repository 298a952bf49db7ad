/*
 * Builds a token as the hex MD5 of the user id joined with a random UUID, so repeated calls give
 * different tokens.
 */
package com.lc.ibps.socket.netty.utils;

import java.util.UUID;

import org.springframework.util.DigestUtils;

public class GenSecretKeyUtil {

	public static String genToken(String userId) {
		return DigestUtils.md5DigestAsHex((userId + UUID.randomUUID()).getBytes());
	}
}
