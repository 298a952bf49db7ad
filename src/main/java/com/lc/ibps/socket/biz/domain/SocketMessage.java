/*
 * Inserts message rows into IBPS_SOCKET_MESSAGE and later marks one as received; create writes
 * every column matched to a bean property, while update touches only the receipt flag and time,
 * keyed by ID_.
 */
package com.lc.ibps.socket.biz.domain;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Component;

import com.lc.ibps.socket.model.persistence.entity.SocketMessagePo;

/**
 * @description 消息领域对象
 */
@Component
public class SocketMessage {

	private final SimpleJdbcInsert insert;

	public SocketMessage(JdbcTemplate jdbcTemplate) {
		this.insert = new SimpleJdbcInsert(jdbcTemplate).withTableName("IBPS_SOCKET_MESSAGE");
	}

	public void create(SocketMessagePo po) {
		insert.execute(new BeanPropertySqlParameterSource(po));
	}

	/**
	 * Reuses the insert's JdbcTemplate for a plain UPDATE; an id with no row updates nothing and
	 * raises no error.
	 */
	public void update(SocketMessagePo po) {
		insert.getJdbcTemplate().update("UPDATE IBPS_SOCKET_MESSAGE SET IS_RECEIVE_ = ?, RECEIVE_TIME_ = ? WHERE ID_ = ?",
				po.getIsReceive(), po.getReceiveTime(), po.getId());
	}
}
