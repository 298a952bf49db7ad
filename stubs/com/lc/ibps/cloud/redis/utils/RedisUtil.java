// Stub of the IBPS platform's Redis holder: the application's RedisTemplate.
package com.lc.ibps.cloud.redis.utils;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisUtil {

	public static RedisTemplate<Object, Object> redisTemplate;

	public RedisUtil(RedisTemplate<Object, Object> template) {
		redisTemplate = template;
	}
}
