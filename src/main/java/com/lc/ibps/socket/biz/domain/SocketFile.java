/*
 * Writes file-notice rows to IBPS_SOCKET_FILE through a SimpleJdbcInsert built once per bean from
 * the shared JdbcTemplate.
 */
package com.lc.ibps.socket.biz.domain;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Component;

import com.lc.ibps.socket.model.persistence.entity.SocketFilePo;

/**
 * @description 文件领域对象
 */
@Component
public class SocketFile {

	private final SimpleJdbcInsert insert;

	public SocketFile(JdbcTemplate jdbcTemplate) {
		this.insert = new SimpleJdbcInsert(jdbcTemplate).withTableName("IBPS_SOCKET_FILE");
	}

	/**
	 * Columns are matched to bean properties by Spring's underscore-to-camel-case conversion, so
	 * OWNER_ID_ takes ownerId.
	 */
	public void create(SocketFilePo po) {
		insert.execute(new BeanPropertySqlParameterSource(po));
	}
}
