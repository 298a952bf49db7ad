/*
 * Request body pairing one message with the user ids it goes to.
 */
package com.lc.ibps.socket.model.entity;

import java.util.List;

import com.lc.ibps.socket.model.persistence.entity.SocketMessagePo;

import lombok.Data;

@Data
public class PushSocketMessageVo {
	private List<String> toUserIds;
	private SocketMessagePo message;
}
