// Stub of the IBPS organisation service's employee.
package com.lc.ibps.org.party.persistence.entity;

import lombok.Data;

@Data
public class PartyEmployeePo {
	private String id;
}
