// Stub of the IBPS platform's sort field.
package com.lc.ibps.base.db.mybatis.domain;

import com.lc.ibps.api.base.query.Direction;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DefaultFieldSort {
	private final String field;
	private final Direction direction;
}
