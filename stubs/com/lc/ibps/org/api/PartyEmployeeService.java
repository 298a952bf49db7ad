// Stub of the IBPS organisation service: the employee ids in table IBPS_PARTY_EMPLOYEE.
package com.lc.ibps.org.api;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;

@Service
public class PartyEmployeeService implements IPartyEmployeeService {

	private final JdbcTemplate jdbcTemplate;

	public PartyEmployeeService(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS IBPS_PARTY_EMPLOYEE (ID_ VARCHAR(64) NOT NULL PRIMARY KEY)");
	}

	@Override
	public APIResult<List<PartyEmployeePo>> findAll() {
		return new APIResult<>(true, jdbcTemplate.query("SELECT ID_ FROM IBPS_PARTY_EMPLOYEE", (rs, i) -> {
			PartyEmployeePo employee = new PartyEmployeePo();
			employee.setId(rs.getString(1));
			return employee;
		}));
	}
}
