/*
 * Row of IBPS_SOCKET_MESSAGE; each property maps to an upper-cased, underscored column with a
 * trailing underscore, so toUserId maps to TO_USER_ID_. In the test, isReceive stays N until a
 * receipt arrives.
 */
package com.lc.ibps.socket.model.persistence.entity;

import java.util.Date;

import lombok.Data;

@Data
public class SocketMessagePo {
	private String id;
	private String type;
	private String customType;
	private String body;
	private String expand;
	private String fromUserId;
	private String toUserId;
	private Date sendTime;
	private String isReaded;
	private String isReceive;
	private Date receiveTime;
	private String createBy;
	private Date createTime;
	private String updateBy;
	private Date updateTime;
}
