// Stub of the IBPS platform's query filter.
package com.lc.ibps.base.db.model;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;

import lombok.Data;

@Data
public class DefaultQueryFilter {
	private final List<String> conditions = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();
	private DefaultPage page;

	public void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op) {
		conditions.add(name + " " + op.getOp() + " ?");
		values.add(realValue);
	}
}
