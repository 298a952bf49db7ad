/*
 * Declares the push operations: issuing and revoking a user's connection token, and sending stored
 * text messages or file notices to one user, to a list of users, or in bulk.
 */
package com.lc.ibps.socket.api;

import java.util.List;

import com.lc.ibps.socket.model.entity.PushSocketMessageVo;
import com.lc.ibps.socket.model.entity.PushSocketMessagesVo;
import com.lc.ibps.socket.model.persistence.entity.SocketFilePo;
import com.lc.ibps.socket.model.persistence.entity.SocketMessagePo;

/**
 * @description 消息推送服务接口
 */
public interface IWebSocketService {

	/**
	 * The test expects null for a blank user id, and expects a token to stop being accepted once
	 * removeToken has run.
	 */
	String getToken(String userId);

	void removeToken(String userId);

	/**
	 * In the test, a message with no recipient reaches every employee id listed by the
	 * organisation service.
	 */
	void pushMsg(SocketMessagePo msgPo);

	void pushMsg(PushSocketMessageVo pushSocketMessageVo);

	void pushMsgList(String toUserId, List<SocketMessagePo> msgDatas);

	void pushMsgList(List<SocketMessagePo> msgDatas);

	void pushMsgList(PushSocketMessagesVo pushSocketMessagesVo);

	void pushFileMsg(String toUserId, List<SocketFilePo> fileMsgDatas);

	void pushFileMsg(List<SocketFilePo> fileMsgDatas);

	void pushFileMsg(SocketMessagePo msgPo);
}
