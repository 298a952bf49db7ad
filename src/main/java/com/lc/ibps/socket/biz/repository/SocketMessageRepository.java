/*
 * Reads message rows, mapping columns that end in an underscore back onto SocketMessagePo
 * properties. get looks one row up by id. query builds SQL from a DefaultQueryFilter: its
 * conditions joined by AND, an optional ORDER BY, and LIMIT/OFFSET, with the filter's values bound
 * positionally.
 */
package com.lc.ibps.socket.biz.repository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.socket.model.persistence.entity.SocketMessagePo;

import lombok.RequiredArgsConstructor;

/**
 * @description 消息仓库
 */
@Repository
@RequiredArgsConstructor
public class SocketMessageRepository {

	private static final String SELECT = "SELECT * FROM IBPS_SOCKET_MESSAGE";
	/**
	 * BeanPropertyRowMapper compares lower-cased columns with underscored property names;
	 * appending "_" turns receiveTime into receive_time_, which matches RECEIVE_TIME_.
	 */
	private static final RowMapper<SocketMessagePo> MAPPER = new BeanPropertyRowMapper<>(SocketMessagePo.class) {
		@Override
		protected String underscoreName(String name) {
			return super.underscoreName(name) + "_";
		}
	};

	private final JdbcTemplate jdbcTemplate;

	public SocketMessagePo get(String id) {
		// Returns null when no row matches, and only the first row if several do.
		return jdbcTemplate.query(SELECT + " WHERE ID_ = ?", MAPPER, id).stream().findFirst().orElse(null);
	}

	public List<SocketMessagePo> query(DefaultQueryFilter queryFilter) {
		StringBuilder sql = new StringBuilder(SELECT);
		// Conditions are pasted in as SQL text, and their ? placeholders must follow the order of
		// getValues.
		if (!queryFilter.getConditions().isEmpty()) {
			sql.append(" WHERE ").append(String.join(" AND ", queryFilter.getConditions()));
		}
		DefaultPage page = queryFilter.getPage();
		if (page != null) {
			if (!page.getOrders().isEmpty()) {
				// A capital letter becomes an underscore plus that letter, the name is
				// upper-cased, and an underscore is appended: sendTime with ASC gives SEND_TIME_
				// ASC.
				sql.append(page.getOrders().stream()
						.map(sort -> sort.getField().replaceAll("([A-Z])", "_$1").toUpperCase() + "_ " + sort.getDirection())
						.collect(Collectors.joining(", ", " ORDER BY ", "")));
			}
			// Pages count from 1: page 3 with limit 20 gives LIMIT 20 OFFSET 40.
			sql.append(" LIMIT ").append(page.getLimit()).append(" OFFSET ").append((page.getPage() - 1) * page.getLimit());
		}
		return jdbcTemplate.query(sql.toString(), MAPPER, queryFilter.getValues().toArray());
	}
}
