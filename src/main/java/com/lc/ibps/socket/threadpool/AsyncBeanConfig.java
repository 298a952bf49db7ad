/*
 * Enables Spring async processing and registers a bounded thread pool bean named pushMsgExecutor
 * for message-push tasks.
 */
package com.lc.ibps.socket.threadpool;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableAsync
public class AsyncBeanConfig {

    /**
     * 消息推送线程池
     * */
    @Bean("pushMsgExecutor")
    public TaskExecutor pushMsgExecutor(){
        ThreadPoolTaskExecutor taskExecutor = new ThreadPoolTaskExecutor();
        taskExecutor.setCorePoolSize(5);
        taskExecutor.setMaxPoolSize(100);
        taskExecutor.setQueueCapacity(3000);
        taskExecutor.setKeepAliveSeconds(60);
        taskExecutor.setThreadNamePrefix("message-push-Thread-exec-");
        // Threads beyond 5 start only after the 3000-slot queue fills; with 100 threads busy and a
        // full queue, the submitting thread runs the task itself, slowing producers rather than
        // dropping messages.
        taskExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        // Queued pushes are not awaited at shutdown.
        taskExecutor.setWaitForTasksToCompleteOnShutdown(false);
        return taskExecutor;
    }
}
