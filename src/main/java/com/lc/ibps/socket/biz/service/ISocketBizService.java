/*
 * Declares the callbacks WebSocketHandler makes: the token check at handshake (a user id, or null
 * to refuse), incoming messages, receipts and channel close.
 */
package com.lc.ibps.socket.biz.service;

import com.lc.ibps.socket.proto.IMDataProto;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;

/**
 * @description 连接业务处理接口
 */
public interface ISocketBizService {

	String accessCheck(String token, ChannelHandlerContext ctx, FullHttpRequest req, String channelId);

	void handle(ChannelHandlerContext ctx, IMDataProto.IMData.MsgData data, String userId);

	void answer(String msgId, long timestamp);

	void channelClose(String channelId);
}
