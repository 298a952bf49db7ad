/*
 * Starts the Spring Boot application, scanning every component under com.lc.ibps, including the
 * Netty server and the service beans.
 */
package com.lc.ibps.socket;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * @description 消息服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class SocketApplication {

	public static void main(String[] args) {
		SpringApplication.run(SocketApplication.class, args);
	}
}
