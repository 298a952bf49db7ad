/*
 * Repository bean for file rows that declares no queries.
 */
package com.lc.ibps.socket.biz.repository;

import org.springframework.stereotype.Repository;

@Repository
public class SocketFileRepository {
}
