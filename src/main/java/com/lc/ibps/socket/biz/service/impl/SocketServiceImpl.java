/*
 * Registers WebSocket clients and delivers chat messages to them, using the Redis hash
 * "socket.cache" as a shared session table in which each SocketUserInfo is stored twice: once
 * under its token and once under its user id. getToken issues and caches a token, and accessCheck
 * later matches that token and records the connecting channel id on both entries. The push methods
 * stamp each message with a fresh id and flags, store it unless told not to, and hand it to
 * sendMsgTo. sendMsgTo looks up the recipient's channel in NettyConstants.CHANNEL_MAP and writes a
 * protobuf MsgData. Messages that stay unreceived are sent again by checkPushNotReceiveMsg when
 * the user reconnects, and answer marks a stored message as received.
 */
package com.lc.ibps.socket.biz.service.impl;

import com.lc.ibps.api.base.query.Direction;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.mybatis.domain.DefaultFieldSort;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.org.api.IPartyEmployeeService;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.socket.api.IWebSocketService;
import com.lc.ibps.socket.biz.domain.SocketFile;
import com.lc.ibps.socket.biz.domain.SocketMessage;
import com.lc.ibps.socket.biz.repository.SocketFileRepository;
import com.lc.ibps.socket.biz.repository.SocketMessageRepository;
import com.lc.ibps.socket.biz.service.ISocketBizService;
import com.lc.ibps.socket.biz.service.entity.SocketUserInfo;
import com.lc.ibps.socket.constants.SocketBizConstants;
import com.lc.ibps.socket.model.entity.PushSocketMessageVo;
import com.lc.ibps.socket.model.entity.PushSocketMessagesVo;
import com.lc.ibps.socket.model.persistence.entity.SocketFilePo;
import com.lc.ibps.socket.model.persistence.entity.SocketMessagePo;
import com.lc.ibps.socket.netty.constant.NettyConstants;
import com.lc.ibps.socket.netty.utils.GenSecretKeyUtil;
import com.lc.ibps.socket.netty.utils.NettyMessageUtils;
import com.lc.ibps.socket.proto.IMDataProto;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description 消息服务实现类
 */
@SuppressWarnings("all")
@Transactional
@Service("socketService")
public class SocketServiceImpl implements IWebSocketService, ISocketBizService {
	
	private static final Logger logger = LoggerFactory.getLogger(SocketServiceImpl.class);
	/**
	 * Used only to read messages, by id in answer and by paged filter in checkPushNotReceiveMsg;
	 * writes go through socketMessage.
	 */
	@Resource
    private SocketMessageRepository socketMessageRepository;
	@Resource
	private SocketFileRepository socketFileRepository;

    /**
     * Domain object that performs message inserts (push) and updates (answer).
     */
    @Resource
    private SocketMessage socketMessage;
	/**
	 * Domain object that inserts file records before they are announced as file messages.
	 */
	@Resource
	private SocketFile socketFile;
	@Lazy
	@Resource
	private SocketServiceImpl socketService;
    
    /**
     * Supplies the recipient list for the broadcast pushMsg(SocketMessagePo).
     */
    @Autowired
	private IPartyEmployeeService partyEmployeeService;
	
	/**
	 * Single Redis hash whose fields are both tokens and user ids, each mapping to the same
	 * SocketUserInfo.
	 */
	private static final String CACHE_SOCKET_KEY = "socket.cache";

    /**
     * Returns the user id bound to the token, or null when the token was never issued or has been
     * removed by removeToken.
     */
    public String accessCheck(String token, ChannelHandlerContext ctx, FullHttpRequest req, String channelId) {
		if(logger.isDebugEnabled()){
			logger.debug("AccessCheck Start => channelId: [{}]", channelId);
		}
		if ( RedisUtil.redisTemplate.opsForHash().hasKey(CACHE_SOCKET_KEY, token)){
			SocketUserInfo info = (SocketUserInfo) RedisUtil.redisTemplate.opsForHash().get(CACHE_SOCKET_KEY, token);
			info.setChannelId(channelId);
			// Both fields are rewritten because sendMsgTo reads the entry by user id; updating
			// only the token field would leave the channel id invisible to it.
			RedisUtil.redisTemplate.opsForHash().put(CACHE_SOCKET_KEY, token, info);
			RedisUtil.redisTemplate.opsForHash().put(CACHE_SOCKET_KEY, info.getUserId(), info);
			//获取到userId后判断本地服务是否有存储未送达的信息，若有则进行送达处理
            socketService.checkPushNotReceiveMsg(info.getUserId());
			return info.getUserId();
		}
		return null;
    }
    
    @Async(value="pushMsgExecutor")
    void checkPushNotReceiveMsg(String userId){
        DefaultQueryFilter queryFilter = new DefaultQueryFilter();
        queryFilter.addFilterWithRealValue("TO_USER_ID_", userId, userId, QueryOP.EQUAL);
        queryFilter.addFilterWithRealValue("IS_RECEIVE_", "N", "N", QueryOP.EQUAL);
        
        DefaultPage page = new DefaultPage();
        int pageNo = 1;
        page.setPage(pageNo);
        page.setLimit(100);
        page.setOrders(new ArrayList<>());
        page.getOrders().add(new DefaultFieldSort("sendTime", Direction.fromString("asc")));
        queryFilter.setPage(page);
        List<SocketMessagePo> ssList = null;
        // The loop stops after the first page with fewer than 100 rows; for example, 250 pending
        // messages give pages 1, 2 and 3 of 100, 100 and 50 rows, so there are three queries.
        // sendMsgTo does not change IS_RECEIVE_, so rows keep their page positions while the loop
        // runs.
        do{
            ssList = this.socketMessageRepository.query(queryFilter);
            if(ssList != null && !ssList.isEmpty()){
                ssList.forEach(ss -> {
                    this.sendMsgTo(ss);
                });
                page.setPage(++pageNo);
            }
        }while(ssList != null && ssList.size() >= 100);
    }

    public void handle(ChannelHandlerContext ctx, IMDataProto.IMData.MsgData data, String userId) {
    }

    /**
     * An unknown msgId is ignored; timestamp is read as epoch milliseconds through new Date(long).
     */
    public void answer(String msgId, long timestamp) {
        SocketMessagePo smPo = this.socketMessageRepository.get(msgId);
        if(smPo == null) return;
        smPo.setIsReceive(SocketBizConstants.YesAndNoEnum.YES.getCode());
        smPo.setReceiveTime(new Date(timestamp));
        this.socketMessage.update(smPo);
    }

    public void channelClose(String channelId) {
    }
    
    /**
     * 根据用户编号获取Token
     * 
     * @param userId
     * @return
     */
    @Override
    public String getToken(String userId){
    	// A blank userId yields null and leaves the cache unchanged.
    	if(StringUtil.isNotBlank(userId)) {
    		// Drops the user's previous token field first, so only the newest token passes
    		// accessCheck.
    		this.removeToken(userId);
    		String token = GenSecretKeyUtil.genToken(userId);
			SocketUserInfo info = new SocketUserInfo();
			info.setToken(token);
			info.setUserId(userId);
			RedisUtil.redisTemplate.opsForHash().put(CACHE_SOCKET_KEY, token, info);
			RedisUtil.redisTemplate.opsForHash().put(CACHE_SOCKET_KEY, userId, info);
			return token;
    	}
    	return null;
    }
    
    /**
     * 根据用户编号移除缓存的Token
     * 
     * @param userId
     */
    @Override
    public void removeToken(String userId) {
    	//查询出用户
		if(RedisUtil.redisTemplate.opsForHash().hasKey(CACHE_SOCKET_KEY, userId)) {
			SocketUserInfo info = (SocketUserInfo) RedisUtil.redisTemplate.opsForHash().get(CACHE_SOCKET_KEY, userId);
			RedisUtil.redisTemplate.opsForHash().delete(CACHE_SOCKET_KEY, info.getToken());
			RedisUtil.redisTemplate.opsForHash().delete(CACHE_SOCKET_KEY, userId);
		}
    }

	@Override
	public void pushMsgList(String toUserId, List<SocketMessagePo> msgDatas) {
		if(StringUtil.isNotBlank(toUserId) && msgDatas != null && msgDatas.size() != 0) {
			for(SocketMessagePo messagePo :msgDatas) {
				messagePo.setToUserId(toUserId);
			}
			this.pushMsgList(msgDatas);
		}
	}

	@Override
	public void pushFileMsg(String toUserId, List<SocketFilePo> fileMsgDatas) {
		if(StringUtil.isNotBlank(toUserId) && fileMsgDatas != null && fileMsgDatas.size() != 0) {
			for(SocketFilePo filePo :fileMsgDatas) {
				filePo.setOwnerId(toUserId);
			}
			this.pushFileMsg(fileMsgDatas);
		}
	}

	@Override
	@Async(value="pushMsgExecutor")
	public void pushMsgList(List<SocketMessagePo> msgDatas) {
		if(msgDatas != null && msgDatas.size() != 0) {
			for(SocketMessagePo messagePo :msgDatas) {
				this.push(messagePo, true);
			}
		}
	}

	@Override
	@Async(value="pushMsgExecutor")
	public void pushMsgList(PushSocketMessagesVo pushSocketMessagesVo) {
    	if(pushSocketMessagesVo != null && pushSocketMessagesVo.getToUserIds().size() != 0 && pushSocketMessagesVo.getMessages().size() != 0) {
    		List<String> toUserIds = pushSocketMessagesVo.getToUserIds();
    		List<SocketMessagePo> msgDatas = pushSocketMessagesVo.getMessages();
    		for(SocketMessagePo messagePo :msgDatas) {
    			for(String toUserId : toUserIds) {
    				messagePo.setToUserId(toUserId);
    				this.push(messagePo, true);
				}
    		}
    	}
	}
    
    /**
     * 消息按需入库，并推送至客户端
     * @param messagePo
     * @param isNeedSave 是否入库
     */
    private void push(SocketMessagePo messagePo, boolean isNeedSave) {
    	String msgId = UniqueIdUtil.getId();
        messagePo.setId(msgId);
        messagePo.setIsReaded("N");
        messagePo.setIsReceive("N");
        messagePo.setSendTime(new Date());
        messagePo.setCreateBy(messagePo.getFromUserId());
        messagePo.setCreateTime(messagePo.getCreateTime());
        messagePo.setUpdateBy(messagePo.getFromUserId());
        messagePo.setUpdateTime(messagePo.getCreateTime());
        // The row is inserted before sending, so answer can find it by id and
        // checkPushNotReceiveMsg can resend it if the user is offline.
        if(isNeedSave)this.socketMessage.create(messagePo);
        sendMsgTo(messagePo);
    }
    
    /**
     * 推送消息给所有员工
     *
     * @param msgPo	消息
     */
    @Override
    @Async(value="pushMsgExecutor")
    public void pushMsg(SocketMessagePo msgPo){
    	//发送给所有人
    	APIResult<List<PartyEmployeePo>> employeeResult = partyEmployeeService.findAll();
    	if(employeeResult.isSuccess() && BeanUtils.isNotEmpty(employeeResult.getData())){
    		List<PartyEmployeePo> employees = employeeResult.getData();
    		for(PartyEmployeePo employee : employees){
    	        msgPo.setToUserId(employee.getId());
    			this.push(msgPo, true);
    		}
    	}
    }
    
    /**
     * 推送文件消息
     * 
     * @param msgPo
     */
    @Override
    @Async(value="pushMsgExecutor")
    public void pushFileMsg(SocketMessagePo msgPo){
    	this.push(msgPo, false);
    }

	@Override
	@Async(value="pushMsgExecutor")
	public void pushMsg(PushSocketMessageVo pushSocketMessageVo) {
		if(pushSocketMessageVo != null && pushSocketMessageVo.getToUserIds().size() != 0 && pushSocketMessageVo.getMessage() != null) {
			List<String> toUserIds = pushSocketMessageVo.getToUserIds();
			SocketMessagePo msgData = pushSocketMessageVo.getMessage();
			for(String toUserId : toUserIds) {
				msgData.setToUserId(toUserId);
				this.push(msgData, true);
			}
		}
	}

	@Override
	public void pushFileMsg(List<SocketFilePo> fileMsgDatas) {
		if(fileMsgDatas == null || fileMsgDatas.size() == 0)
			return;
		for(SocketFilePo filePo : fileMsgDatas) {
			String fileId = UniqueIdUtil.getId();
			filePo.setId(fileId);
			filePo.setIsDownload("N");
			filePo.setCreateTime(new Date());
            filePo.setUpdateTime(new Date());
			this.socketFile.create(filePo);
			this.pushFileMsg(this.transform2CommonMsg(filePo));
		}
		
	}
    
    /**
     * Sends only when the recipient has a cache entry and a live channel; otherwise it logs and
     * leaves the stored row unreceived, to be resent on reconnect.
     */
    private void sendMsgTo(SocketMessagePo smPo) {
        if ( RedisUtil.redisTemplate.opsForHash().hasKey(CACHE_SOCKET_KEY, smPo.getToUserId())){
        	try {
        		IMDataProto.IMData.MsgData.Builder builder = IMDataProto.IMData.MsgData.newBuilder();
        		builder.setId(smPo.getId());
        		builder.setToUserId(smPo.getToUserId());
        		builder.setMsgType(smPo.getType());
        		builder.setCustomType(smPo.getCustomType());
        		builder.setMsgBody(smPo.getBody());
        		builder.setSendTime(smPo.getSendTime().getTime());
				if(StringUtil.isNotBlank(smPo.getExpand())){
					// Expand JSON becomes string map entries through toString, so a duration of
					// 5000 is sent as "5000".
					Map<String, Object> ext = JacksonUtil.toMap(smPo.getExpand());
					ext.forEach((k, v) -> builder.putExpand(k, v.toString()));
				}
        		IMDataProto.IMData.MsgData.FromUser.Builder fromUser = IMDataProto.IMData.MsgData.FromUser.newBuilder();
        		fromUser.setId(smPo.getFromUserId());
				builder.setFromUser(fromUser.build());
				//获取对应的channelId
				SocketUserInfo socketUserInfo = (SocketUserInfo) RedisUtil.redisTemplate.opsForHash().get(CACHE_SOCKET_KEY, smPo.getToUserId());
				if(logger.isDebugEnabled()){
					logger.debug("获得缓存中的用户信息 => userId: [{}]", socketUserInfo.getUserId());
				}
				String channelId = socketUserInfo.getChannelId();
				if(logger.isDebugEnabled()){
					logger.debug("channelId: [{}], isNotBlank: [{}]", socketUserInfo.getChannelId(), StringUtil.isNotBlank(channelId));
				}
				//channelId 存在并且 key存在
				if(StringUtil.isNotBlank(channelId) && NettyConstants.CHANNEL_MAP.containsKey(channelId)) {
					ChannelHandlerContext ctx = NettyConstants.CHANNEL_MAP.get(channelId);
					if(logger.isDebugEnabled()){
						logger.debug("build => [{}]", builder.toString());
					}
					NettyMessageUtils.sendMessage(ctx, null, NettyConstants.DataType.MSG_PARAM, builder);
				} else {
				    //### 向某个未连接的用户发送消息
					logger.info("-------------------》用户{},未连接，消息推送失败！待用户重连再推", smPo.getToUserId());

				}
        	} catch(Exception e) {
        		// Errors are logged rather than thrown, so one bad message does not stop the loops
        		// that call this method.
        		logger.error("推送信息异常：{}", JacksonUtil.toJsonString(smPo), e);
        	}
        }
    }
    
    @SuppressWarnings("serial")
	private SocketMessagePo transform2CommonMsg(SocketFilePo fileMsg) {
    	SocketMessagePo target = new SocketMessagePo();
    	target.setId(fileMsg.getId());
    	target.setType("file");
    	target.setCustomType("file");
    	target.setBody(fileMsg.getName());
    	target.setToUserId(fileMsg.getOwnerId());
    	target.setFromUserId(fileMsg.getCreateBy());
    	target.setSendTime(new Date());
    	Map<String, Object> ext = new HashMap<String,Object>(){{
    		put("title", "下载提示");
    		put("style", "success");
    		put("position", "bottom-right");
    		put("duration", 5000);
    		put("storageId", fileMsg.getStorageId());
    		put("name", fileMsg.getName());
    		put("type", fileMsg.getType());
    	}};
    	target.setExpand(JacksonUtil.toJsonString(ext));
    	return target;
    }
}
