/*
 * Wraps one message in an IMData frame of the given kind and writes it to a channel as a binary
 * WebSocket frame.
 */
package com.lc.ibps.socket.netty.utils;

import com.lc.ibps.socket.netty.constant.NettyConstants;
import com.lc.ibps.socket.proto.IMDataProto;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

public class NettyMessageUtils {

	public static void sendMessage(ChannelHandlerContext ctx, String answerId, NettyConstants.DataType dataType, IMDataProto.IMData.MsgData.Builder msgData) {
		IMDataProto.IMData.Builder data = IMDataProto.IMData.newBuilder().setDataType(dataType.name()).setMsgData(msgData);
		// A null answerId is skipped because protobuf builder setters reject null.
		if (answerId != null) {
			data.setAnswerId(answerId);
		}
		// The write is not awaited, so a failed send is not reported to the caller.
		ctx.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(data.build().toByteArray())));
	}
}
