/*
 * Row of IBPS_SOCKET_FILE; in the test, ownerId ends up as the receiving user, and storageId
 * reaches the client in the message's expand map.
 */
package com.lc.ibps.socket.model.persistence.entity;

import java.util.Date;

import lombok.Data;

@Data
public class SocketFilePo {
	private String id;
	private String name;
	private String type;
	private String storageId;
	private String ownerId;
	private String isDownload;
	private String createBy;
	private Date createTime;
	private Date updateTime;
}
