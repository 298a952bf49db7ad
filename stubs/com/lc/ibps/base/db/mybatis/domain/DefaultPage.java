// Stub of the IBPS platform's page.
package com.lc.ibps.base.db.mybatis.domain;

import java.util.List;

import lombok.Data;

@Data
public class DefaultPage {
	private int page;
	private int limit;
	private List<DefaultFieldSort> orders;
}
