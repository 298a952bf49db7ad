/*
 * Starts the WebSocket listener once the Spring context is ready. Each accepted connection gets an
 * HTTP codec, an aggregator and its own WebSocketHandler, and all of them share the one business
 * service.
 */
package com.lc.ibps.socket.netty.server;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

import com.lc.ibps.socket.biz.service.ISocketBizService;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import lombok.RequiredArgsConstructor;

/**
 * @description WebSocket服务启动
 */
@Component
@RequiredArgsConstructor
public class NettyServer implements CommandLineRunner {

	private final ISocketBizService socketBizService;
	/**
	 * Required property; the test sets it to 19090.
	 */
	@Value("${socket.netty.port}")
	private int port;

	@Override
	public void run(String... args) throws InterruptedException {
		// One NioEventLoopGroup serves both accepting and child I/O. sync() waits only until the
		// port is bound, so run returns and startup goes on while the server keeps listening.
		new ServerBootstrap().group(new NioEventLoopGroup())
				.channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						// The aggregator joins the handshake request into one FullHttpRequest of
						// at most 65536 bytes. A new handler per channel is needed because the
						// handler keeps per-connection state.
						ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536), new WebSocketHandler(socketBizService));
					}
				}).bind(port).sync();
	}
}
