/*
 * Drives one WebSocket connection. The first HTTP request performs the handshake, registers the
 * channel and checks the token query parameter. Later binary frames are parsed as IMData and
 * routed to answer for receipts, or to handle, with the user id found at handshake. Close frames
 * are echoed back, and when the channel goes inactive it is removed from CHANNEL_MAP and reported
 * to the business service.
 */
package com.lc.ibps.socket.netty.server;

import java.util.List;

import com.lc.ibps.socket.biz.service.ISocketBizService;
import com.lc.ibps.socket.netty.constant.NettyConstants;
import com.lc.ibps.socket.proto.IMDataProto;

import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketCloseStatus;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import lombok.RequiredArgsConstructor;

/**
 * @description WebSocket连接处理
 */
@RequiredArgsConstructor
public class WebSocketHandler extends SimpleChannelInboundHandler<Object> {

	private final ISocketBizService socketBizService;
	/**
	 * Per-connection state that is set by the handshake request and read by later frames, so one
	 * instance must not serve two channels.
	 */
	private WebSocketServerHandshaker handshaker;
	private String userId;

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
		if (msg instanceof FullHttpRequest) {
			FullHttpRequest req = (FullHttpRequest) msg;
			// Handshakes with no subprotocol and no extensions. After the handshake, Netty
			// replaces the HTTP handlers with WebSocket frame codecs, so later reads arrive as
			// frames.
			handshaker = new WebSocketServerHandshakerFactory(req.uri(), null, false).newHandshaker(req);
			handshaker.handshake(ctx.channel(), req);
			String channelId = ctx.channel().id().asLongText();
			// The channel is registered before the token check, so a refused connection stays in
			// the map until channelInactive removes it.
			NettyConstants.CHANNEL_MAP.put(channelId, ctx);
			// A missing token becomes an empty string rather than null, and only the first token
			// value is used.
			List<String> tokens = new QueryStringDecoder(req.uri()).parameters().getOrDefault("token", List.of(""));
			userId = socketBizService.accessCheck(tokens.get(0), ctx, req, channelId);
			// A null user id closes the connection with status 1008 (policy violation), which the
			// tokens test waits for.
			if (userId == null) {
				handshaker.close(ctx.channel(), new CloseWebSocketFrame(WebSocketCloseStatus.POLICY_VIOLATION));
			}
		} else if (msg instanceof BinaryWebSocketFrame) {
			IMDataProto.IMData data = IMDataProto.IMData.parseFrom(new ByteBufInputStream(((BinaryWebSocketFrame) msg).content()));
			// Frames whose dataType is ANSWER_PARAM are receipts; any other dataType is treated as
			// a message.
			if (NettyConstants.DataType.ANSWER_PARAM.name().equals(data.getDataType())) {
				socketBizService.answer(data.getAnswerId(), data.getTimestamp());
			} else {
				socketBizService.handle(ctx, data.getMsgData(), userId);
			}
		} else if (msg instanceof CloseWebSocketFrame) {
			// retain() is needed because SimpleChannelInboundHandler releases msg after
			// channelRead0 returns, while the same frame is still being written back.
			handshaker.close(ctx.channel(), ((CloseWebSocketFrame) msg).retain());
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) {
		// Runs for every closed channel, refused or not, so channelClose can receive ids that
		// never had a user.
		String channelId = ctx.channel().id().asLongText();
		NettyConstants.CHANNEL_MAP.remove(channelId);
		socketBizService.channelClose(channelId);
	}
}
