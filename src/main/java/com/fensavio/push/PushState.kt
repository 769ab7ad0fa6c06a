/*
 * Decides which dialog, if any, the app shows: an activation prompt, an announcement that may
 * carry update info, or nothing. The choice is published through a StateFlow that the UI observes.
 * fetchAndApply drives the flow. It first fetches a template. On first run, or once the last
 * calibration is more than 24 hours old, it runs a full server calibration. Otherwise it checks
 * the global force-activation switch and then this device's activation status. A
 * pending-activation flag in SharedPreferences records that the server last reported the device as
 * not activated, and outside calibration it decides the outcome whenever those server checks fail.
 * Announcements are throttled by a stored set of dismissed ids and a last-shown id, both written
 * by dismissAnnouncement, while submitActivation validates and sends a code and on success clears
 * the flag and moves on to the announcement flow.
 */
package com.fensavio.push

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.fensavio.update.UpdateInfo
import unnamed.UpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 推送状态中心 — 拉取远程状态、驱动 Compose Dialog
 *
 * 用法：
 * - `PushState.dialogState.collectAsState()` 在根 Composable 观察
 * - `PushState.fetchAndApply(context)` 拉取远程状态并决定弹什么
 * - `PushState.submitActivation(context, code)` 用户输入激活码后回调
 */
object PushState {

    private const val TAG = "PushState"
    /**
     * All state below lives in this one preferences file, and every read and write goes through
     * prefs().
     */
    private const val PREFS_NAME = "fensavio_push_state"
    /**
     * Holds the highest announcement id shown or dismissed, and is sent to the server as the id of
     * the next announcement request; it reads as 0 when nothing is stored.
     */
    private const val KEY_LAST_SHOWN_ANNOUNCEMENT_ID = "last_shown_announcement_id"
    /**
     * Ids are stored as strings, and isAnnouncementDismissed compares against id.toString().
     */
    private const val KEY_DISMISSED_ANNOUNCEMENT_IDS = "dismissed_announcement_ids"   // StringSet of id

    // 双开关核心逻辑
    private const val KEY_PENDING_ACTIVATION = "pending_activation"                  // 本地欠账 flag
    /**
     * Set true only by markCalibratedNow; while it is false, needsCalibration returns true
     * regardless of the timestamp.
     */
    private const val KEY_FIRST_RUN_DONE = "first_run_calibrated"                    // 首次启动标记（自动 true）
    private const val KEY_CALIBRATED_AT = "calibrated_at"                            // 距上次校准时间戳（毫秒）
    /**
     * 86,400,000 ms is 24 × 60 × 60 × 1000. needsCalibration uses a strict greater-than, so
     * exactly 24 hours since calibration does not yet trigger another.
     */
    private const val CALIBRATION_RECHECK_MS = 86400000L                                    // 超过 24h 自动重校准

    /**
     * Used only for the fire-and-forget dismiss report. The SupervisorJob keeps one failing launch
     * from cancelling the scope and any later launches.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Exactly one of these is current at a time, and Idle means no dialog.
     */
    sealed class DialogState {
        object Idle : DialogState()
        data class Activation(val template: ActivationTemplate) : DialogState()
        // The defaults match the fallbacks fetchAndShowAnnouncement applies for an empty
        // dialog_type or primary_color. updateInfo stays null when no valid update was found.
        data class Announcement(
            val id: Long,
            val title: String,
            val body: String,
            val url: String = "",
            val dialogType: String = "announcement",
            val templateKey: String = "",
            val primaryColor: String = "#E55A47",
            val force: Boolean = false,
            val buttons: List<PushApi.AnnouncementButton> = emptyList(),
            val updateInfo: UpdateInfo? = null,
            val dismissForDays: Int? = null
        ) : DialogState()
    }

    /**
     * Written only inside this object; outside callers get the read-only view below.
     */
    private val _dialogState = MutableStateFlow<DialogState>(DialogState.Idle)
    val dialogState: StateFlow<DialogState> = _dialogState.asStateFlow()

    /**
     * 主入口：拉取远程状态并决定显示什么 Dialog。
     *
     * 优先级：
     *   1. 首次启动/超 24h 未校准 → 校准（查全局开关 + 激活状态）
     *   2. force_activation=false → 清欠账 + 走公告
     *   3. force_activation=true:
     *      - 服务端说未激活 → 写欠账 + 弹激活
     *      - 服务端说已激活 → 清欠账 + 走公告
     *      - 网络失败 / 服务端异常 → 看本地欠账：有欠账弹激活（不信断网能过去），无欠账走公告
     */
    suspend fun fetchAndApply(context: Context) {
        // Every step is awaited in order on the caller's coroutine. Each branch sets at most one
        // dialog, and none if the announcement fetch fails, in which case the previous state
        // stays.
        val deviceId = DeviceIdProvider.getDeviceId(context)
        Log.i(TAG, "fetchAndApply device=${deviceId.take(8)}...")

        // 心跳上报（结果忽略，失败不影响主流程）
        PushApi.sendHeartbeat(deviceId)

        // Fetched first so that every later branch, including calibration, has a template; any
        // failure falls back to the built-in defaults.
        val templateResult = PushApi.fetchActivationTemplate()
        val tpl = when (templateResult) {
            is PushApi.Result.Ok -> {
                Log.i(TAG, "模板拉取成功 updated_at=${templateResult.data?.updated_at}")
                // An Ok result can still carry null data, which also falls back to the defaults.
                templateResult.data?.toTemplate() ?: ActivationTemplate.defaults()
            }
            is PushApi.Result.NetworkError -> {
                Log.w(TAG, "模板拉取网络失败 → 用默认模板")
                ActivationTemplate.defaults()
            }
            is PushApi.Result.ServerError -> {
                Log.w(TAG, "模板拉取服务端异常 → 用默认模板")
                ActivationTemplate.defaults()
            }
        }

        // 第 1 步：判断是否需要校准（首次启动 or 超 24h）
        if (needsCalibration(context)) {
            // Calibration replaces the normal path: after it runs, the switch and status are not
            // checked again in this call.
            Log.i(TAG, "首次 / 超 24h 未校准 → 主动连服务端校准")
            calibrateFromServer(context, tpl)
            // The timestamp is recorded whatever calibration found, including when its server
            // calls failed, so the next calibration waits another 24 hours.
            markCalibratedNow(context)
            return
        }

        // 第 2 步：用 PushApi.Result 区分"开关未知"(NetworkError) vs "确认关"(Ok+false) vs "确认开"(Ok+true)
        val forceResult = PushApi.isForceActivationRequired()

        // The three outcomes are kept apart because only a confirmed answer changes the pending
        // flag. NetworkError and ServerError fall back to reading the flag, while Ok continues
        // below.
        when (forceResult) {
            is PushApi.Result.NetworkError -> {
                // 本地欠账优先（不信断网能过去）
                Log.w(TAG, "查询全局开关网络失败 → 看本地欠账（v3 新增逻辑）")
                // Example: the device was last told it is not activated (flag true) and is now
                // offline, so the activation prompt shows again instead of the announcement.
                if (isPendingActivation(context)) {
                    Log.w(TAG, "本地欠账=true → 弹激活框")
                    setDialog(DialogState.Activation(tpl))
                } else {
                    Log.w(TAG, "本地无欠账 → 走公告")
                    fetchAndShowAnnouncement(context, deviceId, tpl)
                }
                return
            }
            is PushApi.Result.ServerError -> {
                Log.w(TAG, "查询全局开关服务端异常 → 看本地欠账")
                if (isPendingActivation(context)) {
                    Log.w(TAG, "本地欠账=true → 弹激活框")
                    setDialog(DialogState.Activation(tpl))
                } else {
                    Log.w(TAG, "本地无欠账 → 走公告")
                    fetchAndShowAnnouncement(context, deviceId, tpl)
                }
                return
            }
            is PushApi.Result.Ok -> {
                // 服务端响应，往下走
            }
        }

        // 到这里 = 服务端正常响应，读 data.force_activation
        if (!forceResult.data.force_activation) {
            // 全局开关关 — 清欠账（后台可能关了开关，欠账使命完成），走公告
            Log.i(TAG, "服务端 force_activation=false → 清欠账 + 走公告")
            // A confirmed off switch means the stored debt no longer applies, so it is cleared
            // before the announcement flow.
            clearPendingActivation(context)
            fetchAndShowAnnouncement(context, deviceId, tpl)
            return
        }

        // 全局开关开 — 查这台设备是否已激活
        val statusResult = PushApi.checkActivationStatus(deviceId)

        // Same fallback rule as for the switch: a failed status query reads the flag and never
        // writes it.
        when (statusResult) {
            is PushApi.Result.NetworkError -> {
                Log.w(TAG, "查询激活状态网络失败 → 看本地欠账")
                if (isPendingActivation(context)) {
                    Log.w(TAG, "本地欠账=true → 弹激活框（v3 决策）")
                    setDialog(DialogState.Activation(tpl))
                } else {
                    Log.w(TAG, "本地无欠账 → 走公告")
                    fetchAndShowAnnouncement(context, deviceId, tpl)
                }
            }
            is PushApi.Result.ServerError -> {
                Log.w(TAG, "查询激活状态服务端异常 → 看本地欠账")
                if (isPendingActivation(context)) {
                    Log.w(TAG, "本地欠账=true → 弹激活框")
                    setDialog(DialogState.Activation(tpl))
                } else {
                    Log.w(TAG, "本地无欠账 → 走公告")
                    fetchAndShowAnnouncement(context, deviceId, tpl)
                }
            }
            is PushApi.Result.Ok -> {
                if (!statusResult.data.activated) {
                    Log.i(TAG, "未激活设备 → 写欠账 + 弹激活框")
                    // Written before the dialog is set, so later launches whose server checks fail
                    // still show the prompt.
                    markPendingActivation(context)
                    setDialog(DialogState.Activation(tpl))
                } else {
                    // 已激活 → 清欠账 + 走公告
                    Log.i(TAG, "已激活设备 → 清欠账 + 走公告")
                    clearPendingActivation(context)
                    fetchAndShowAnnouncement(context, deviceId, tpl)
                }
            }
        }
    }

    /**
     * Fetches the next announcement after the last-shown id and filters it by the server's
     * push_enabled flag and the local dismissed set. It then shows the announcement together with
     * any valid update info. Network and server failures return silently and leave the dialog
     * state untouched.
     */
    private suspend fun fetchAndShowAnnouncement(
        context: Context,
        deviceId: String,
        template: ActivationTemplate
    ) {
        val lastShown = getLastShownAnnouncementId(context)
        // language is fixed to zh. The version sent is PushConfig.CLIENT_VERSION_CODE, not the
        // installed version used for the update query below.
        val result = PushApi.fetchAnnouncement(
            deviceId = deviceId,
            id = lastShown,
            language = "zh",
            versionCode = PushConfig.CLIENT_VERSION_CODE,
        )
        val data = when (result) {
            is PushApi.Result.Ok -> result.data
            is PushApi.Result.NetworkError -> {
                Log.w(TAG, "公告拉取网络失败 — 静默失败")
                return
            }
            is PushApi.Result.ServerError -> {
                Log.w(TAG, "公告拉取服务端异常 — 静默失败")
                return
            }
        }
        // push_enabled=false means nothing to show, and the dialog state is left as it was.
        if (!data.push_enabled) {
            Log.i(TAG, "公告关闭或本地已 dismiss")
            return
        }
        // 前端 dismiss 频控（dismiss_for_days）
        // 0 = 每次都弹（不判断本地已 dismiss）；其他值 = 同 id 已 dismiss 必跳不弹
        if (data.id > 0L && (data.dismiss_for_days == null || data.dismiss_for_days != 0)) {
            // This check runs only for positive ids and when dismiss_for_days is null or nonzero;
            // with 0, a dismissed id is shown again. Example: id 42 stored as "42" with
            // dismiss_for_days 3 returns here, while the same id with dismiss_for_days 0 goes on
            // to display.
            if (isAnnouncementDismissed(context, data.id)) {
                Log.i(TAG, "公告 id=${data.id} 本地已 dismiss 且 dismiss_for_days=${data.dismiss_for_days}，不弹")
                return
            }
        }
        // The last-shown id advances as soon as the announcement is chosen, before the user acts
        // on it.
        if (data.id > 0L) {
            updateLastShownAnnouncementId(context, data.id)
        }
        // 升级信息合入 announcement Dialog
        // 用本机真实 versionCode 查升级，而不是 PushConfig.CLIENT_VERSION_CODE
        val realVc = UpdateManager.getCurrentVersionCode(context)
        // Update info is optional. A failed request, null data or data failing isValid() all give
        // null, and the announcement still shows.
        val info = PushApi.fetchUpdateInfo(versionCode = realVc)
        val updateInfo = (info as? PushApi.Result.Ok)?.data?.takeIf { it.isValid() }
        // An empty dialog_type or primary_color from the server is replaced by the same default
        // the Announcement class declares.
        setDialog(
            DialogState.Announcement(
                id = data.id,
                title = data.title,
                body = data.message,
                url = data.url,
                dialogType = data.dialog_type.ifEmpty { "announcement" },
                templateKey = data.template_key,
                primaryColor = data.primary_color.ifEmpty { "#E55A47" },
                force = data.force,
                buttons = data.buttons,
                updateInfo = updateInfo,
                dismissForDays = data.dismiss_for_days
            )
        )
        Log.i(TAG, "公告已弹 id=${data.id} template=${data.template_key} force=${data.force} buttons=${data.buttons.size}")
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    fun getLastShownAnnouncementId(context: Context): Long =
        prefs(context).getLong(KEY_LAST_SHOWN_ANNOUNCEMENT_ID, 0L)

    private fun updateLastShownAnnouncementId(context: Context, id: Long) {
        prefs(context).edit().putLong(KEY_LAST_SHOWN_ANNOUNCEMENT_ID, id).apply()
    }

    fun isAnnouncementDismissed(context: Context, id: Long): Boolean {
        // A missing set reads as empty, so every id counts as not dismissed.
        val set = prefs(context).getStringSet(KEY_DISMISSED_ANNOUNCEMENT_IDS, null) ?: emptySet()
        return set.contains(id.toString())
    }

    private fun markDismissedLocally(context: Context, id: Long) {
        val p = prefs(context)
        // Copied into a new mutable set, because the set returned by getStringSet must not be
        // modified in place.
        val current = p.getStringSet(KEY_DISMISSED_ANNOUNCEMENT_IDS, emptySet())?.toMutableSet()
            ?: mutableSetOf()
        current.add(id.toString())
        // Two separate editors each apply asynchronously; apply updates the in-memory values at
        // once, so reads right after this method already see both.
        p.edit().putStringSet(KEY_DISMISSED_ANNOUNCEMENT_IDS, current).apply()
        // 同时推进 last_shown 避免下次再拿同条
        p.edit().putLong(KEY_LAST_SHOWN_ANNOUNCEMENT_ID, id).apply()
        Log.i(TAG, "locally dismissed announcement id=$id")
    }

    /**
     * 提交激活码。
     *
     * - valid=true  → 走公告流程：清欠账 → 重新拉 announcement → 弹公告
     * - valid=false → 返回 error（用于 ActivationDialog 显示错误）
     * - 服务端异常 / 网络失败 → ActivationResult.ServerFailure / NetworkFailure
     */
    suspend fun submitActivation(context: Context, code: String): ActivationResult {
        // Only a code that passes the format check reaches the network.
        val deviceId = DeviceIdProvider.getDeviceId(context)

        // 激活码格式前端预校验（OC-XXXXXXXX-XXXXXXXX-XXXX）
        // 拦截明显格式错（少 section、长度错等），避免无效 API 调用
        if (!isValidCodeFormat(code)) {
            // Messages in this method come from the built-in default template, not from the
            // template fetched by fetchAndApply.
            return ActivationResult.InvalidCode(
                error = ActivationTemplate.defaults().err_invalid_code
            )
        }

        val result = PushApi.submitActivation(deviceId, code)

        return when (result) {
            is PushApi.Result.NetworkError -> {
                Log.w(TAG, "激活网络失败")
                ActivationResult.NetworkFailure(ActivationTemplate.defaults().err_network)
            }
            is PushApi.Result.ServerError -> {
                Log.w(TAG, "激活服务端异常")
                ActivationResult.ServerFailure(
                    status = result.status,
                    error = ActivationTemplate.defaults().err_server
                )
            }
            is PushApi.Result.Ok -> {
                val data = result.data
                if (!data.valid) {
                    // Known error codes map to template texts. Any other code becomes the generic
                    // server message with the raw code appended in parentheses, e.g. X gives
                    // err_server followed by " (X)".
                    val tpl = ActivationTemplate.defaults()
                    Log.w(TAG, "激活码无效: ${data.error}")
                    // 错误码本地化映射（前端兜底，不依赖后端 errorMessage）
                    val msg = when (data.error) {
                        "EXPIRED_BEFORE_ACTIVATE" -> tpl.err_expired
                        "NOT_FOUND" -> tpl.err_not_found
                        "ALREADY_USED" -> tpl.err_already_used
                        else -> "${tpl.err_server} (${data.error})"
                    }
                    return ActivationResult.InvalidCode(msg)
                }

                // 激活成功 → 清欠账 + 重新拉公告（激活完第一次进 App 走公告/升级流程）
                Log.i(TAG, "激活成功！")
                // Reset first, so the activation dialog closes even if the announcement fetch
                // below fails and never sets a new state.
                _dialogState.value = DialogState.Idle   // 先关掉激活框，走 announcement
                clearPendingActivation(context)
                // Any non-Ok result or null data falls back to the default template.
                val tplResult = PushApi.fetchActivationTemplate()
                val templateAfter = if (tplResult is PushApi.Result.Ok) {
                    tplResult.data?.toTemplate() ?: ActivationTemplate.defaults()
                } else {
                    ActivationTemplate.defaults()
                }
                // This call is awaited before Success is returned, so when the caller sees
                // Success, the announcement, if any, is already set.
                fetchAndShowAnnouncement(context, deviceId, templateAfter)
                // Success does not depend on whether an announcement was found.
                ActivationResult.Success
            }
        }
    }

    /** 通用 Dialog 状态切换 */
    fun setDialog(state: DialogState) {
        // Only the class name is logged, so announcement contents do not reach the log here.
        Log.i(TAG, "Dialog state -> ${state.javaClass.simpleName}")
        _dialogState.value = state
    }

    /**
     * Same effect as setDialog(Idle), without the log line.
     */
    fun clearDialog() {
        _dialogState.value = DialogState.Idle
    }

    /**
     * 提交用户对 announcement dialog 的"确认收到 / 关闭"动作。
     *
     * 行为：
     * 1. 本地立即生效：写入 dismissedIds + bump lastShownId（dismiss_for_days=0 跳过本地，每次必跳）
     * 2. 异步上报服务端：调用 PushApi.dismissAnnouncement
     * 3. 服务端崩 / 网络失败：不影响用户体验（本地已生效）
     * 4. 关闭 Dialog（状态切回 Idle）
     */
    fun dismissAnnouncement(
        context: Context,
        id: Long,
        dismissForDays: Int? = null,
        versionCode: Int? = PushConfig.CLIENT_VERSION_CODE
    ) {
        // dismissForDays 0 skips local storage, so fetchAndShowAnnouncement may offer the same id
        // again. Null or any other value marks the id dismissed and advances the last-shown id.
        if (dismissForDays == null || dismissForDays != 0) {
            markDismissedLocally(context, id)
        } else {
            Log.i(TAG, "dismiss_for_days=0, skip local prefs (每次弹)")
        }
        // 异步调服务端（fire-and-forget，失败本地已生效）
        val deviceId = DeviceIdProvider.getDeviceId(context)
        // Local state is written before this launch, so the throttling applies even if the report
        // fails; the result is only logged.
        ioScope.launch {
            when (val r = PushApi.dismissAnnouncement(deviceId, id, dismissForDays, versionCode)) {
                is PushApi.Result.Ok -> Log.i(TAG, "服务端 dismiss ok id=$id days=$dismissForDays vc=$versionCode")
                is PushApi.Result.NetworkError -> Log.w(TAG, "服务端 dismiss 网络失败 — 本地生效")
                is PushApi.Result.ServerError -> Log.w(TAG, "服务端 dismiss 异常 status=${r.status}")
            }
        }
        // 关闭 Dialog
        Log.i(TAG, "dismiss announcement id=$id done; clearing UI")
        // Runs without waiting for the report, so the dialog clears immediately.
        _dialogState.value = DialogState.Idle
    }

    // ===== 双开关核心逻辑 =====

    /**
     * 首次启动 / 超 24h → 主动连服务端校准，内存+本地始终 sync。
     *
     * - 服务端说未激活 → 本地欠账 pending=true，弹激活框
     * - 服务端说已激活 → 欠账 pending=false，继续走公告
     * - 服务端开关关 → 清欠账，走公告
     * - 网络失败 → 不改欠账（信本地历史），走公告（不确定的优雅降级）
     */
    private suspend fun calibrateFromServer(
        context: Context,
        template: ActivationTemplate
    ) {
        // Unlike fetchAndApply's normal path, any failure here goes to the announcement without
        // reading the pending flag; only confirmed server answers change it.
        val deviceId = DeviceIdProvider.getDeviceId(context)
        val forceResult = PushApi.isForceActivationRequired()

        when (forceResult) {
            is PushApi.Result.NetworkError -> {
                Log.w(TAG, "校准：全局开关查不到 → 走公告，不写欠账")
                fetchAndShowAnnouncement(context, deviceId, template)
                return
            }
            is PushApi.Result.ServerError -> {
                Log.w(TAG, "校准：全局开关异常 → 走公告，不写欠账")
                fetchAndShowAnnouncement(context, deviceId, template)
                return
            }
            is PushApi.Result.Ok -> {
                // 正常：读 data.force_activation
            }
        }

        // As in the normal path, a confirmed off switch clears the flag.
        if (!forceResult.data.force_activation) {
            Log.i(TAG, "校准：服务端 force_activation=false → 清欠账 + 走公告")
            clearPendingActivation(context)
            fetchAndShowAnnouncement(context, deviceId, template)
            return
        }

        val statusResult = PushApi.checkActivationStatus(deviceId)
        when (statusResult) {
            is PushApi.Result.NetworkError -> {
                Log.w(TAG, "校准：网络失败 → 走公告，不写欠账")
                fetchAndShowAnnouncement(context, deviceId, template)
            }
            is PushApi.Result.ServerError -> {
                Log.w(TAG, "校准：服务端异常 → 走公告，不写欠账")
                fetchAndShowAnnouncement(context, deviceId, template)
            }
            is PushApi.Result.Ok -> {
                // A confirmed not-activated answer is the only place during calibration where the
                // flag is set and the prompt shown.
                if (!statusResult.data.activated) {
                    Log.i(TAG, "校准：服务端说未激活 → 写欠账 + 弹激活框")
                    markPendingActivation(context)
                    setDialog(DialogState.Activation(template))
                } else {
                    Log.i(TAG, "校准：服务端说已激活 → 清欠账 + 走公告")
                    clearPendingActivation(context)
                    fetchAndShowAnnouncement(context, deviceId, template)
                }
            }
        }
    }

    /**
     * Opened under one fixed name with MODE_PRIVATE; each call looks it up again.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** 首次启动校准是否已完成 */
    private fun isFirstRunDone(context: Context): Boolean =
        prefs(context).getBoolean(KEY_FIRST_RUN_DONE, false)

    /** 是否需要校准（首次启动 / 超 24h） */
    private fun needsCalibration(context: Context): Boolean {
        // Example: with the first-run flag set, calibratedAt = 1,000 and now = 86,401,001, the gap
        // is 86,400,001 ms, above the limit, so calibration runs.
        val firstRun = !isFirstRunDone(context)
        if (firstRun) return true   // 首次启动
        val calibratedAt = prefs(context).getLong(KEY_CALIBRATED_AT, 0L)
        // A stored 0 counts as never calibrated, even when the first-run flag is set.
        if (calibratedAt == 0L) return true   // 从未校准过
        return System.currentTimeMillis() - calibratedAt > CALIBRATION_RECHECK_MS
    }

    /** 校准完成后记录时间，标记首次启动已完成（自动 true，考虑到跑 calibrateFromServer 后下次就别重启校准了） */
    private fun markCalibratedNow(context: Context) {
        // The timestamp is written before the first-run flag. Both use apply, so both are visible
        // in memory immediately.
        prefs(context).edit()
            .putLong(KEY_CALIBRATED_AT, System.currentTimeMillis())
            .apply()
        markFirstRunDone(context)
    }

    /** 首次启动标记（校准完成后由 markCalibratedNow 调用） */
    private fun markFirstRunDone(context: Context) {
        prefs(context).edit()
            .putBoolean(KEY_FIRST_RUN_DONE, true)
            .apply()
    }

    /**
     * 提交激活码前，前端预校验激活码格式。
     *
     * 格式：OC-XXXXXXXX-XXXXXXXX-XXXX
     * section 数：4
     * 前缀：OC
     */
    private val LICENSE_CODE_REGEX = Regex("^OC-[0-9A-F]{8}-[0-9A-F]{8}-[0-9A-F]{4}$")

    /**
     * Accepts only uppercase hex digits in groups of 8, 8 and 4 after the OC- prefix. For example,
     * OC-0123ABCD-89ABCDEF-01AB matches, while the same code in lowercase or with a group missing
     * fails.
     */
    private fun isValidCodeFormat(code: String): Boolean {
        return LICENSE_CODE_REGEX.matches(code)
    }

    /** 激活成功/后台清 → 清欠账 */
    fun clearPendingActivation(context: Context) {
        // Writes only when the flag is currently true, so repeated calls cost just one read.
        if (isPendingActivation(context)) {
            prefs(context).edit().putBoolean(KEY_PENDING_ACTIVATION, false).apply()
            Log.i(TAG, "clearPendingActivation → false（已激活或后台关开关，还账）")
        }
    }

    /** 服务端说未激活时，本地记一笔欠账 */
    fun markPendingActivation(context: Context) {
        // Writes only on a change from false to true, so a second call neither writes nor logs.
        if (!isPendingActivation(context)) {
            prefs(context).edit().putBoolean(KEY_PENDING_ACTIVATION, true).apply()
            Log.i(TAG, "markPendingActivation → true（本地记一笔欠账）")
        }
    }

    /** 查询本地欠账是否还没还 */
    fun isPendingActivation(context: Context): Boolean =
        prefs(context).getBoolean(KEY_PENDING_ACTIVATION, false)

    /**
     * Returned to the caller of submitActivation. Every failure variant carries a display message,
     * and ServerFailure also carries the status PushApi reported.
     */
    sealed class ActivationResult {
        object Success : ActivationResult()
        data class InvalidCode(val error: String) : ActivationResult()
        data class NetworkFailure(val error: String) : ActivationResult()
        data class ServerFailure(val status: Int, val error: String) : ActivationResult()
    }
}
