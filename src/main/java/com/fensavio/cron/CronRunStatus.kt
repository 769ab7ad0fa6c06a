package com.fensavio.cron

import kotlinx.serialization.Serializable

/**
 * Outcome of one cron run, stored by name in jobs-state.json and runs/<jobId>.jsonl.
 */
@Serializable
enum class CronRunStatus {
    OK,
    ERROR,
    TIMEOUT,
}
