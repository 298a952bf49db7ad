/*
 * Serializable record tying a user to their token and Netty channel id.
 */
package com.lc.ibps.socket.biz.service.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class SocketUserInfo implements Serializable {
	private String token;
	private String userId;
	private String channelId;
}
