/*
 * Runs one heartbeat cycle: it reads HEARTBEAT.md from the workspace, picks the parsed tasks whose
 * last-run time in SharedPreferences makes them due, sends a built prompt to the agent under a
 * time limit, and turns the reply into a Result. runHeartbeat drives this path, buildPrompt only
 * assembles text, and executeHeartbeat wraps the agent call and records a HeartbeatEvent for each
 * outcome. A reply that the parser treats as a bare acknowledgement is not shown, and any other
 * reply becomes a notification unless the app is in the foreground. Due tasks are stamped as run
 * only after the agent returns a successful reply.
 */
package unnamed

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.fensavio.MainActivity
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Heartbeat Executor
 * 
 * 执行心跳的核心逻辑，构建提示词、检查时间窗口、调用 Agent
 */
class HeartbeatExecutor(
    private val context: Context,
    private val agent: MobileAgent
) {
    
    companion object {
        /** 标准心跳提示词 */
        const val HEARTBEAT_PROMPT = "Read HEARTBEAT.md if it exists (workspace context)." +
            "\nFollow it strictly." +
            "\nDo not infer or repeat old tasks from prior chats." +
            "\nIf nothing needs attention, reply HEARTBEAT_OK."

        /** 创建通知渠道 */
        private fun createChannel(context: Context) {
            // Called before every notification. The channel ID must match the one given to
            // NotificationCompat.Builder in sendNotification, and the platform allows creating a
            // channel that already exists, so repeating this call is harmless.
            val channel = NotificationChannel(
                "heartbeat_notify_channel", "Heartbeat Messages",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Heartbeat messages from FensaVio Agent"
                setShowBadge(true)
            }
            context.getSystemService(NotificationManager::class.java)!!
                .createNotificationChannel(channel)
        }
    }
    
    /**
     * 执行结果
     */
    sealed class Result {
        /**
         * delivered is true when runHeartbeat passed the reply to sendNotification, even if that
         * call then skipped because the app was in the foreground.
         */
        data class Success(val message: String, val delivered: Boolean) : Result()
        /**
         * reason is a fixed key, either "outside_active_hours" or "empty_heartbeat_md".
         */
        data class Skipped(val reason: String) : Result()
        /**
         * Holds "timeout" when the time limit ran out, otherwise the agent's failure text or an
         * exception message.
         */
        data class Error(val error: String) : Result()
    }
    
    /**
     * 构建心跳提示词
     */
    fun buildPrompt(
        config: HeartbeatConfig,
        heartbeatMd: String?,
        tasks: List<HeartbeatParser.HeartbeatTask>
    ): String {
        // Section order is the fixed instructions, the current local time as yyyy-MM-dd HH:mm, a
        // Due Tasks list only when tasks is non-empty, and then the raw HEARTBEAT.md text after a
        // "---" rule when it is non-null.
        val sb = StringBuilder()
        
        // 基础心跳说明
        sb.appendLine(HEARTBEAT_PROMPT)
        sb.appendLine()
        
        // 当前时间信息
        sb.appendLine("Current time: ${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))}")
        sb.appendLine()
        
        // 任务列表
        if (tasks.isNotEmpty()) {
            sb.appendLine("## Due Tasks")
            tasks.forEach { task ->
                sb.appendLine("- **${task.name}**: ${task.prompt}")
            }
            sb.appendLine()
        }
        
        // HEARTBEAT.md 内容
        heartbeatMd?.let {
            sb.appendLine("---")
            sb.appendLine()
            sb.appendLine("## HEARTBEAT.md Content")
            sb.appendLine()
            // Uses append rather than appendLine, so the prompt ends exactly where the file
            // content ends.
            sb.append(it)
        }
        
        return sb.toString()
    }
    
    /**
     * 执行心跳
     */
    suspend fun runHeartbeat(config: HeartbeatConfig): Result = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO because the workspace read and the SharedPreferences access below
        // block.
        Log.i("HeartbeatExecutor", "Heartbeat execution started")
        
        try {
            // 1. 检查活跃时间
            if (!config.isActiveNow()) {
                Log.d("HeartbeatExecutor", "Outside active hours, skipping")
                return@withContext Result.Skipped("outside_active_hours")
            }
            
            // 2. 读取 HEARTBEAT.md
            val heartbeatMd = WorkspaceManager.INSTANCE.readWorkspaceFile("workspace/HEARTBEAT.md")
            
            // 3. 检查是否有效（空文件快速跳过）
            if (HeartbeatParser.INSTANCE.isEffectivelyEmpty(heartbeatMd)) {
                Log.d("HeartbeatExecutor", "HEARTBEAT.md is effectively empty, skipping API call")
                return@withContext Result.Skipped("empty_heartbeat_md")
            }
            
            // 4. 解析任务并检查到期
            val allTasks = HeartbeatParser.INSTANCE.parseTasks(heartbeatMd ?: "")
            // One timestamp is shared by every task so that all tasks are judged against the same
            // instant.
            val now = System.currentTimeMillis()
            val dueTasks = allTasks
                .filter { task ->
                    val lastRun = getLastRun(task.name)
                    HeartbeatParser.INSTANCE.isDue(lastRun, task.interval, now)
                }
            
            // 5. 构建提示词
            val prompt = buildPrompt(config, heartbeatMd, dueTasks)
            
            // 6. 执行 Agent（带超时）
            val result = try {
                // The limit is in milliseconds, so a timeoutSeconds of 60 gives 60000. Multiplying
                // by a Long literal keeps the product in Long.
                withTimeout(config.timeoutSeconds * 1000L) {
                    executeHeartbeat(prompt, config)
                }
            } catch (e: TimeoutCancellationException) {
                // TimeoutCancellationException is itself an Exception, so it must be caught ahead
                // of the general handler to return "timeout" instead of its message.
                Log.w("HeartbeatExecutor", "Heartbeat timeout after ${config.timeoutSeconds}s")
                return@withContext Result.Error("timeout")
            } catch (e: Exception) {
                Log.e("HeartbeatExecutor", "Heartbeat execution failed", e)
                return@withContext Result.Error(e.message ?: "Unknown error")
            }
            
            // 7. 处理结果
            if (result is Result.Success) {
                // 处理 ack 回复
                val ackResult = HeartbeatParser.INSTANCE.processHeartbeatReply(
                    result.message, "heartbeat", config.ackMaxChars
                )
                // An acknowledgement still counts as handling the due tasks, so they are stamped
                // here and are not offered again until their interval passes.
                if (ackResult.shouldSkip) {
                    Log.d("HeartbeatExecutor", "Heartbeat skipped (shouldSkip=true), stripped: ${ackResult.didStrip}")
                    markTasksRun(dueTasks)
                    return@withContext Result.Success("HEARTBEAT_OK", delivered = false)
                }
                
                // Text with the acknowledgement token stripped by the parser. This, not the raw
                // reply, is what gets logged, notified and returned.
                val cleanMessage = ackResult.text
                
                // 更新 dueTasks 的最后运行时间
                markTasksRun(dueTasks)
                
                Log.i("HeartbeatExecutor", "Heartbeat completed with response: ${cleanMessage.take(50)}...")
                sendNotification(cleanMessage)
                return@withContext Result.Success(cleanMessage, delivered = true)
            }
            
            // Only a Result.Error from executeHeartbeat reaches here. Due tasks stay unstamped, so
            // they remain due on the next cycle.
            result
            
        } catch (e: Exception) {
            // Failures in reading, parsing or building the prompt come back as Result.Error rather
            // than escaping to the caller.
            Log.e("HeartbeatExecutor", "Heartbeat execution failed", e)
            Result.Error(e.message ?: "Unknown error")
        }
    }
    
    /**
     * 执行 Agent 调用
     */
    private suspend fun executeHeartbeat(prompt: String, config: HeartbeatConfig): Result {
        // The duration recorded in every event branch below, including the exception path, is
        // measured from this start time.
        val startTime = System.currentTimeMillis()
        return try {
            // 构建运行配置
            val runConfig = RunConfig.create(
                isHeartbeat = config.isolatedSession
            )
            
            val response = agent.runTurn(prompt, runConfig)
            val durationMs = System.currentTimeMillis() - startTime
            
            if (response.success) {
                val content = response.content
                
                // 检测 HEARTBEAT_OK
                val hasOkToken = content.trim().startsWith("HEARTBEAT_OK")
                
                // Example: "HEARTBEAT_OK" leaves empty remaining text and records OK_EMPTY.
                // "HEARTBEAT_OK all done" leaves "all done" and records OK_TOKEN with that text as
                // the preview.
                if (hasOkToken) {
                    // 提取 OK token 外的剩余内容
                    val remainingText = content.trim().removePrefix("HEARTBEAT_OK").trim()
                    EventBus.record(HeartbeatEvent(
                        0L,
                        /* status = */ if (remainingText.isEmpty()) SendStatus.OK_EMPTY else SendStatus.OK_TOKEN,
                        null,
                        /* durationMs = */ durationMs,
                        /* preview = */ remainingText.take(200),
                        1 or 4, null
                    ))
                    // Returns the trimmed reply with the token still present. runHeartbeat runs it
                    // through processHeartbeatReply anyway and decides delivery from that.
                    return Result.Success(content.trim(), delivered = false)
                }
                
                // 实际有内容要发送
                EventBus.record(HeartbeatEvent(
                    0L,
                    /* status = */ SendStatus.SENT,
                    null,
                    /* durationMs = */ durationMs,
                    /* preview = */ content.take(200),
                    1 or 4, null
                ))
                
                // 发送通知 once runHeartbeat knows the reply is more than an ack
                
                Result.Success(content, delivered = true)
            } else {
                // On an unsuccessful response the agent's content is treated as the failure reason
                // and is also returned as the error text.
                EventBus.record(HeartbeatEvent(
                    0L,
                    /* status = */ SendStatus.FAILED,
                    /* reason = */ response.content,
                    /* durationMs = */ durationMs,
                    null, 1 or 16, null
                ))
                Result.Error(response.content)
            }
        } catch (e: Exception) {
            val durationMs = System.currentTimeMillis() - startTime
            EventBus.record(HeartbeatEvent(
                0L,
                /* status = */ SendStatus.FAILED,
                /* reason = */ e.message ?: "Unknown error",
                /* durationMs = */ durationMs,
                null, 1 or 16, null
            ))
            Log.e("HeartbeatExecutor", "Agent execution failed", e)
            Result.Error(e.message ?: "Agent execution failed")
        }
    }
    
    /**
     * 获取助手名称
     * 从 IDENTITY.md 中解析 Name 或 名字 字段
     */
    private fun getAssistantName(): String {
        return try {
            val identityContent = WorkspaceManager.INSTANCE.readWorkspaceFile("workspace/IDENTITY.md")
            if (identityContent != null) {
                // 匹配 "Name" 或 "名字" 字段
                val nameRegex = Regex("""(?:Name|名字)\s*[:：]\s*(.+?)(?:\n|$)""", RegexOption.MULTILINE)
                val match = nameRegex.find(identityContent)
                if (match != null) {
                    val name = match.groupValues[1].trim()
                    if (name.isNotEmpty()) return name
                }
            }
            "FensaVio"
        } catch (e: Exception) {
            "FensaVio"
        }
    }
    
    /**
     * 获取任务最后执行时间
     */
    private fun getLastRun(taskName: String): Long? {
        val prefs = context.getSharedPreferences("heartbeat_tasks", Context.MODE_PRIVATE)
        // The contains check separates a task that was never stamped (null) from one whose stored
        // time happens to be 0.
        return if (prefs.contains("last_run_$taskName")) {
            prefs.getLong("last_run_$taskName", 0)
        } else null
    }
    
    /**
     * 检查应用是否在前台
     */
    private fun isAppInForeground(): Boolean {
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val myPid = android.os.Process.myPid()
            // A null process list is treated as background, so the notification is shown.
            val runningProcesses = activityManager.runningAppProcesses ?: return false
            runningProcesses.any {
                it.pid == myPid && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        } catch (e: Exception) {
            // Any failure in the lookup also counts as background, which means errors lead to
            // showing a notification rather than hiding it.
            false
        }
    }
    
    /**
     * 发送通知
     */
    private fun sendNotification(message: String) {
        if (isAppInForeground()) {
            Log.d("HeartbeatExecutor", "App in foreground, skip notification")
            return
        }

        createChannel(context)
        
        val title = "${getAssistantName()} 心跳"

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Using the message hash as the request code gives different messages distinct
        // PendingIntents. FLAG_UPDATE_CURRENT refreshes one that already exists for an equal hash.
        val pendingIntent = PendingIntent.getActivity(
            context, message.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // The collapsed text shows up to 200 characters, and the expanded BigTextStyle shows up to
        // 1000.
        val notification = NotificationCompat.Builder(context, "heartbeat_notify_channel")
            .setContentTitle(title)
            .setContentText(message.take(200))
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.take(1000)))
            .setSmallIcon(DrawableIds.ic_notification)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        
        val notificationManager = context.getSystemService(NotificationManager::class.java)!!
        // Every heartbeat notification uses the same ID, so a new one replaces the previous one
        // instead of stacking.
        notificationManager.notify(1002, notification)
        
        Log.d("HeartbeatExecutor", "Heartbeat notification shown: $title")
    }
    
    /**
     * 标记任务已执行
     */
    private fun markTasksRun(tasks: List<HeartbeatParser.HeartbeatTask>) {
        val prefs = context.getSharedPreferences("heartbeat_tasks", Context.MODE_PRIVATE)
        // All tasks get the same stamp, taken after the agent finished, so it is later than the
        // time used for the due check.
        val now = System.currentTimeMillis()
        
        prefs.edit().apply {
            tasks.forEach { task ->
                putLong("last_run_${task.name}", now)
            }
            // Inside the apply scope function this call resolves to
            // SharedPreferences.Editor.apply, which updates memory at once and writes to disk in
            // the background.
            apply()
        }
        
        Log.d("HeartbeatExecutor", "Updated last run time for ${tasks.size} tasks")
    }
}
