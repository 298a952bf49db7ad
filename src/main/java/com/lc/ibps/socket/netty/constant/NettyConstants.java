/*
 * Shared map of open channels keyed by long channel id, plus the two frame kinds sent in
 * IMData.dataType.
 */
package com.lc.ibps.socket.netty.constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.channel.ChannelHandlerContext;

public class NettyConstants {

	public static final Map<String, ChannelHandlerContext> CHANNEL_MAP = new ConcurrentHashMap<>();

	public enum DataType {
		MSG_PARAM, ANSWER_PARAM
	}
}
