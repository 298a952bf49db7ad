/*
 * Integration tests that run the whole application, with the WebSocket server on port 19090. They
 * drive SocketServiceImpl while a java.net.http WebSocket client connects with issued tokens.
 * State is checked through JDBC counts of unreceived rows and through frames the client decodes.
 * The tests cover token refusal, ordered delivery of pending messages, receipts, live pushes, file
 * notices, channel cleanup and broadcast to all employees.
 */
package com.lc.ibps.socket;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.stream.*;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.socket.biz.service.entity.SocketUserInfo;
import com.lc.ibps.socket.biz.service.impl.SocketServiceImpl;
import com.lc.ibps.socket.model.entity.PushSocketMessageVo;
import com.lc.ibps.socket.model.persistence.entity.*;
import com.lc.ibps.socket.netty.constant.NettyConstants;
import com.lc.ibps.socket.proto.IMDataProto.IMData;

import lombok.SneakyThrows;

@SpringBootTest(properties = "socket.netty.port=19090")
class SocketServiceTest {

	@Autowired
	private SocketServiceImpl service;
	@Autowired
	private JdbcTemplate jdbc;

	@Test
	void tokens() throws Exception {
		// A blank user id yields no token.
		assertNull(service.getToken(" "));
		String user = id(), token = service.getToken(user);
		// A second token request comes before removal, so removeToken must also invalidate the
		// token from the first call.
		service.getToken(user);
		service.removeToken(user);
		Client client = new Client(token);
		// 1008 is the policy-violation close code the handler sends when accessCheck returns null.
		await(() -> client.status == 1008);
	}

	@Test
	void pendingAndReceipt() throws Exception {
		String user = id(), other = id();
		// 100 messages are stored for a user with no connection, so they wait as unreceived rows.
		service.pushMsgList(user, IntStream.range(0, 100).mapToObj(i -> message("" + i)).collect(Collectors.toList()));
		PushSocketMessageVo vo = new PushSocketMessageVo();
		vo.setToUserIds(List.of(user, other));
		vo.setMessage(message("last"));
		service.pushMsg(vo);
		// The user has 100 + 1 = 101 pending rows and the other user has 1, because the vo message
		// goes to each listed id.
		await(() -> unreceived(user) == 101 && unreceived(other) == 1);
		Client client = new Client(service.getToken(user));
		for (int i = 0; i < 100; i++) {
			// Pending messages must arrive on connect in the order they were pushed.
			assertEquals("" + i, client.next().getMsgBody());
		}
		IMData.MsgData last = client.next();
		// No further frame comes within a second, so each pending message is sent only once.
		assertNull(client.frames.poll(1, TimeUnit.SECONDS));
		// Acknowledges only the last message, by its id; the handler routes ANSWER_PARAM frames to
		// answer.
		client.ws.sendBinary(ByteBuffer.wrap(IMData.newBuilder().setDataType("ANSWER_PARAM").setAnswerId(last.getId())
				.setTimestamp(System.currentTimeMillis()).build().toByteArray()), true);
		// A receipt for an unknown id must neither fail nor change any row.
		service.answer(id(), 0);
		// Only the acknowledged row changes: 101 - 1 = 100 for the user, while the other user's
		// copy stays pending, so each recipient has a row of its own.
		await(() -> unreceived(user) == 100 && unreceived(other) == 1);
	}

	@Test
	void liveAndFiles() throws Exception {
		String user = id();
		service.pushMsgList(user, List.of(message("a")));
		Client client = new Client(service.getToken(user));
		assertEquals("a", client.next().getMsgBody());
		service.pushMsgList(user, List.of(message("b"), message("c")));
		// While the user is connected, new pushes arrive live and in order.
		assertEquals("b", client.next().getMsgBody());
		assertEquals("c", client.next().getMsgBody());
		SocketFilePo file = new SocketFilePo();
		file.setName("f.txt");
		file.setType("txt");
		file.setStorageId("s1");
		file.setCreateBy("admin");
		service.pushFileMsg(user, List.of(file));
		// The file notice carries its storage id in the expand map.
		assertEquals("s1", client.next().getExpandMap().get("storageId"));
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_SOCKET_FILE WHERE OWNER_ID_ = ?", Integer.class, user));
		// Delivery without a receipt leaves rows unreceived; the count is 3, one for each of the
		// text messages a, b and c.
		assertEquals(3, unreceived(user));
		// Reads the channel id from the Redis hash socket.cache, where the user's SocketUserInfo
		// is stored under the user id.
		String channelId = ((SocketUserInfo) RedisUtil.redisTemplate.opsForHash().get("socket.cache", user)).getChannelId();
		client.ws.sendClose(WebSocket.NORMAL_CLOSURE, "");
		// Closing must remove the channel from CHANNEL_MAP through channelInactive.
		await(() -> !NettyConstants.CHANNEL_MAP.containsKey(channelId));
	}

	@Test
	void broadcast() throws Exception {
		String a = id(), b = id();
		// Registers two employees so that a message with no recipient reaches both.
		jdbc.update("INSERT INTO IBPS_PARTY_EMPLOYEE (ID_) VALUES (?), (?)", a, b);
		service.pushMsg(message("all"));
		await(() -> unreceived(a) == 1 && unreceived(b) == 1);
	}

	private static String id() {
		// Random user ids keep each test apart from rows left by other tests.
		return UUID.randomUUID().toString();
	}

	private static SocketMessagePo message(String body) {
		SocketMessagePo po = new SocketMessagePo();
		po.setType("text");
		po.setCustomType("text");
		po.setBody(body);
		po.setFromUserId("admin");
		return po;
	}

	/**
	 * Counts the user's rows still flagged N in IS_RECEIVE_.
	 */
	private int unreceived(String user) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_SOCKET_MESSAGE WHERE TO_USER_ID_ = ? AND IS_RECEIVE_ = 'N'", Integer.class, user);
	}

	/**
	 * Polls every 100 ms for up to 100 tries, about 10 seconds, then checks once more so that a
	 * timeout fails the test.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Test client that collects each complete binary message as a decoded IMData and records the
	 * close status.
	 */
	static class Client implements WebSocket.Listener {
		final BlockingQueue<IMData> frames = new LinkedBlockingQueue<>();
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final WebSocket ws;
		volatile int status;

		Client(String token) {
			// join blocks until the handshake completes; a refused token still connects and is
			// then sent a close frame.
			ws = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://localhost:19090/websocket?token=" + token), this).join();
		}

		IMData.MsgData next() throws InterruptedException {
			// Waits up to 10 seconds; a timeout gives null, which fails the next line with a
			// NullPointerException.
			IMData frame = frames.poll(10, TimeUnit.SECONDS);
			assertEquals("MSG_PARAM", frame.getDataType());
			return frame.getMsgData();
		}

		@Override
		@SneakyThrows
		public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
			byte[] bytes = new byte[data.remaining()];
			data.get(bytes);
			// A message can arrive split across several calls, so the parts are buffered until
			// last is true.
			buffer.writeBytes(bytes);
			if (last) {
				frames.add(IMData.parseFrom(buffer.toByteArray()));
				buffer.reset();
			}
			// Asks for the next message; without this request the client receives nothing more.
			ws.request(1);
			// Returning null lets the client reuse the data buffer at once.
			return null;
		}

		@Override
		public CompletionStage<?> onClose(WebSocket ws, int status, String reason) {
			// Volatile because the listener thread writes it while the test thread reads it in
			// await.
			this.status = status;
			return null;
		}
	}
}
