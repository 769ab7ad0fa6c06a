/*
 * Wraps a set of HTTP endpoints for updates, announcements, dismissals, license activation,
 * heartbeats and activation templates, whose URLs come from PushConfig, and turns each outcome
 * into the sealed Result type. Each public suspend function switches to Dispatchers.IO, builds an
 * OkHttp request, runs it synchronously and maps the status code to Ok, ServerError or
 * NetworkError. All calls share one Json configuration and one OkHttpClient held by the singleton
 * object. Every request body goes through runRequest, which turns thrown exceptions into Result
 * values, so callers never see an exception from these methods.
 */
package com.fensavio.push

import android.util.Log
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.fensavio.update.UpdateInfo

/**
 * As a Kotlin object, its properties, including the OkHttpClient, are created once on first access
 * and then reused by every call.
 */
object PushApi {

    private const val TAG = "PushApi"

    // ── Retrofit-less client ──────────────────────────────────────────────────

    private val json: Json = Json {
        // Without this, an extra server field would throw a serialization exception that
        // runRequest reports as ServerError(-1, ...).
        ignoreUnknownKeys = true   // ignore fields this client does not know
        coerceInputValues = true   // null → use Kotlin default value
    }

    /**
     * Each timeout covers one phase, so a call that connects slowly and then reads slowly can take
     * well over 10 seconds in total; a SocketTimeoutException from any phase becomes NetworkError.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Content type sent with every POST body built below.
     */
    private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

    // ── Request / response models ─────────────────────────────────────────────

    @Serializable
    data class ActivateRequest(
        val device_id: String,
        val license_code: String
    )

    /**
     * Because every field has a default, a body of {} decodes as valid=false, expires_at=0, error
     * empty; a blank body still fails to decode and ends up as ServerError(-1, ...).
     */
    @Serializable
    data class ActivateResponse(
        val valid: Boolean = false,
        val expires_at: Long = 0L,
        val error: String = ""
    )

    /**
     * All text fields default to empty so that toTemplate can tell a missing value from a supplied
     * one.
     */
    @Serializable
    data class ActivationTemplateResponse(
        val badge_text: String = "",
        val title: String = "",
        val subtitle: String = "",
        val button_text: String = "",
        val warning_text: String = "",
        val input_hint: String = "",
        val err_invalid_code: String = "",
        val err_network: String = "",
        val err_server: String = "",
        val err_not_found: String = "",
        val err_already_used: String = "",
        val err_expired: String = "",
        val primary_color: String = "",
        val background_color: String = "",
        val warning_color: String = "",
        val updated_at: Long = 0L
    ) {
        // A field that is empty or whitespace only, for example a title of "  ", takes the value
        // from the defaults; updated_at is copied as is, even when it is 0.
        fun toTemplate(): ActivationTemplate {
            val d = ActivationTemplate.defaults()
            // Arguments are positional and almost all are Strings, so their order must match the
            // ActivationTemplate constructor exactly or values would land in the wrong fields
            // without any compile error.
            return ActivationTemplate(
                badge_text      .ifBlank { d.badge_text },
                title           .ifBlank { d.title },
                subtitle        .ifBlank { d.subtitle },
                button_text     .ifBlank { d.button_text },
                warning_text    .ifBlank { d.warning_text },
                input_hint      .ifBlank { d.input_hint },
                err_invalid_code.ifBlank { d.err_invalid_code },
                err_network     .ifBlank { d.err_network },
                err_server      .ifBlank { d.err_server },
                err_not_found   .ifBlank { d.err_not_found },
                err_already_used.ifBlank { d.err_already_used },
                err_expired     .ifBlank { d.err_expired },
                primary_color   .ifBlank { d.primary_color },
                background_color.ifBlank { d.background_color },
                warning_color   .ifBlank { d.warning_color },
                updated_at
            )
        }
    }

    @Serializable
    data class ActivationStatusResponse(
        val activated: Boolean = false,
        val force_activation: Boolean = false
    )

    /**
     * dismiss_for_days is nullable so that a missing value stays distinct from 0, and buttons
     * falls back to an empty list when the field is absent.
     */
    @Serializable
    data class AnnouncementResponse(
        val push_enabled: Boolean = false,
        val id: Long = 0L,
        val dialog_type: String = "",
        val title: String = "",
        val message: String = "",
        val url: String = "",
        val pushed_at: Long = 0L,
        val force_activation: Boolean = false,
        val template_key: String = "",
        val force: Boolean = false,
        val primary_color: String = "",
        val buttons: List<AnnouncementButton> = emptyList(),
        val dismiss_for_days: Int? = null
    )

    @Serializable
    data class AnnouncementButton(
        val label: String = "",
        val color: String = "",
        val action: String = "",
        val action_params: String? = null
    )

    @Serializable
    data class DismissResponse(
        val ok: Boolean = false,
        val error: String = ""
    )

    /**
     * With the Json defaults used here, encodeDefaults is off, so a null dismiss_for_days or
     * version_code is left out of the request body rather than sent as null.
     */
    @Serializable
    data class DismissRequest(
        val device_id: String,
        val announcement_id: Long,
        val dismiss_for_days: Int? = null,
        val version_code: Int? = null
    )

    /**
     * The server may set either flag; isForceActivationRequired folds them into force_activation.
     */
    @Serializable
    data class ActivationRequiredResponse(
        val force_activation: Boolean = false,
        val required: Boolean = false
    )

    // ── Result type and API methods ───────────────────────────────────────────

    sealed class Result<out T> {
        data class Ok<T>(val data: T) : Result<T>()
        /**
         * A status of -1 is never an HTTP code; runRequest uses it for local failures such as a
         * decode error.
         */
        data class ServerError(val status: Int, val message: String) : Result<Nothing>()
        /**
         * Carries no detail; the cause only appears in the log written by runRequest.
         */
        object NetworkError : Result<Nothing>()
    }

    /**
     * Ok(null) means there is nothing to install, for example when the device already has
     * versionCode 12 and the server reports 12, or reports 15 with a blank downloadUrl; 15 with a
     * URL yields Ok(info).
     */
    suspend fun fetchUpdateInfo(versionCode: Int): Result<UpdateInfo?> =
        withContext(Dispatchers.IO) {
            runRequest {
                val url = "${PushConfig.UPDATE_API}?version_code=$versionCode"
                Log.i(TAG, "fetchUpdateInfo versionCode=$versionCode")
                val response = client.newCall(Request.Builder().url(url).get().build()).execute()
                when {
                    response.isSuccessful -> {
                        val body = response.body?.string().orEmpty()
                        // An empty 200 body is read as no update instead of being passed to the
                        // decoder, which would throw.
                        if (body.isBlank()) Result.Ok(null)
                        else {
                            val info = json.decodeFromString<UpdateInfo>(body)
                            if (info.versionCode > versionCode && info.downloadUrl.isNotBlank()) Result.Ok(info) else Result.Ok(null)
                        }
                    }
                    // A 404 also counts as no update, so only other non-2xx codes become
                    // ServerError.
                    response.code == 404 -> Result.Ok(null).also { response.close() }
                    else -> Result.ServerError(response.code, response.message).also { response.close() }
                }
            }
        }

    suspend fun fetchAnnouncement(
        deviceId: String,
        id: Long = 0,
        language: String = "zh",
        versionCode: Int = PushConfig.CLIENT_VERSION_CODE
    ): Result<AnnouncementResponse> = withContext(Dispatchers.IO) {
        runRequest {
            Log.i(TAG, "fetchAnnouncement id=$id lang=$language versionCode=$versionCode")
            // addQueryParameter percent-encodes each value; a base URL that does not parse makes
            // the !! throw, which runRequest reports as ServerError(-1, ...).
            val url = PushConfig.ANNOUNCEMENT_API.toHttpUrlOrNull()!!.newBuilder()
                .addQueryParameter("device_id", deviceId)
                .addQueryParameter("id", id.toString())
                .addQueryParameter("language", language)
                .addQueryParameter("version_code", versionCode.toString())
                .build()
            val response = client.newCall(
                Request.Builder().url(url).get().build()
            ).execute()
            // Unlike fetchUpdateInfo, there is no 404 case here, so any non-2xx status is a
            // ServerError.
            when {
                response.isSuccessful -> {
                    val body = response.body?.string().orEmpty()
                    Result.Ok(json.decodeFromString<AnnouncementResponse>(body))
                }
                else -> Result.ServerError(response.code, response.message).also { response.close() }
            }
        }
    }

    suspend fun dismissAnnouncement(
        deviceId: String,
        announcementId: Long,
        dismissForDays: Int? = null,
        versionCode: Int? = null
    ): Result<DismissResponse> = withContext(Dispatchers.IO) {
        runRequest {
            Log.i(TAG, "dismissAnnouncement id=$announcementId dismiss_for_days=$dismissForDays versionCode=$versionCode")
            // The DismissRequest is serialized as the JSON POST body; see DismissRequest for how
            // null values are encoded.
            val body = json.encodeToString(DismissRequest(deviceId, announcementId, dismissForDays, versionCode))
                .toRequestBody(JSON_MEDIA)
            val response = client.newCall(
                Request.Builder().url(PushConfig.DISMISS_API).post(body).build()
            ).execute()
            when {
                response.isSuccessful -> {
                    val responseBody = response.body?.string().orEmpty()
                    Result.Ok(json.decodeFromString<DismissResponse>(responseBody))
                }
                else -> Result.ServerError(response.code, response.message).also { response.close() }
            }
        }
    }

    suspend fun submitActivation(deviceId: String, licenseCode: String): Result<ActivateResponse> =
        withContext(Dispatchers.IO) {
            runRequest {
                // Only the call name is logged; neither the device id nor the license code is
                // written to the log.
                Log.i(TAG, "submitActivation")
                val body = json.encodeToString(ActivateRequest(deviceId, licenseCode)).toRequestBody(JSON_MEDIA)
                val response = client.newCall(
                    Request.Builder().url(PushConfig.ACTIVATE_API).post(body).build()
                ).execute()
                // response.message is the HTTP reason phrase, not the response body, which is
                // never read on the 4xx path; over HTTP/2 that phrase is empty, so a 403 can give
                // Ok(valid=false, expires_at=0, error="").
                when {
                    response.isSuccessful -> {
                        val responseBody = response.body?.string().orEmpty()
                        Result.Ok(json.decodeFromString<ActivateResponse>(responseBody))
                    }
                    // 服务器返回 4xx 时包装为 Ok(valid=false, error=...)，而非 ServerError。
                    response.code in 400..499 -> Result.Ok(
                        ActivateResponse(valid = false, error = response.message)
                    )
                    else -> Result.ServerError(response.code, response.message)
                }
            }
        }

    suspend fun sendHeartbeat(deviceId: String): Result<ActivateResponse> = withContext(Dispatchers.IO) {
        runRequest {
            // A plain Map<String, String> encodes without a dedicated @Serializable class, giving
            // {"device_id":"..."}.
            val body = json.encodeToString(mapOf("device_id" to deviceId)).toRequestBody(JSON_MEDIA)
            val response = client.newCall(
                Request.Builder().url(PushConfig.HEARTBEAT_API).post(body).build()
            ).execute()
            // The reply is decoded with the same shape as an activation result, so valid and
            // expires_at take their defaults when the server omits them.
            when {
                response.isSuccessful -> {
                    val responseBody = response.body?.string().orEmpty()
                    Result.Ok(json.decodeFromString<ActivateResponse>(responseBody))
                }
                else -> Result.ServerError(response.code, response.message)
            }
        }
    }

    suspend fun checkActivationStatus(deviceId: String): Result<ActivationStatusResponse> =
        withContext(Dispatchers.IO) {
            runRequest {
                // device_id is sent as a query parameter; a base URL that does not parse fails at
                // the !! in the same way as in fetchAnnouncement.
                val url = PushConfig.ACTIVATION_STATUS_API.toHttpUrlOrNull()!!.newBuilder()
                    .addQueryParameter("device_id", deviceId)
                    .build()
                val response = client.newCall(
                    Request.Builder().url(url).get().build()
                ).execute()
                when {
                    response.isSuccessful -> {
                        val body = response.body?.string().orEmpty()
                        Result.Ok(json.decodeFromString<ActivationStatusResponse>(body))
                    }
                    else -> Result.ServerError(response.code, response.message)
                }
            }
        }

    /**
     * Ok(null) on 404 separates no template from a failure; a non-null result still needs
     * toTemplate to fill blank fields from the defaults.
     */
    suspend fun fetchActivationTemplate(): Result<ActivationTemplateResponse?> =
        withContext(Dispatchers.IO) {
            runRequest {
                val response = client.newCall(
                    Request.Builder().url(PushConfig.ACTIVATION_TEMPLATE_API).get().build()
                ).execute()
                when {
                    response.isSuccessful -> {
                        val body = response.body?.string().orEmpty()
                        Result.Ok(json.decodeFromString<ActivationTemplateResponse>(body))
                    }
                    response.code == 404 -> Result.Ok(null)
                    else -> Result.ServerError(response.code, response.message)
                }
            }
        }

    suspend fun isForceActivationRequired(): Result<ActivationRequiredResponse> = withContext(Dispatchers.IO) {
        runRequest {
            val response = client.newCall(
                Request.Builder().url(PushConfig.ACTIVATION_REQUIRED_API).get().build()
            ).execute()
            if (response.isSuccessful) {
                val body = response.body?.string().orEmpty()
                // 任一字段为 true 即视为需要强制激活
                val decoded = json.decodeFromString<ActivationRequiredResponse>(body)
                // Example: {"required":true} gives force_activation=true, and {} gives false for
                // both fields.
                Result.Ok(decoded.copy(force_activation = decoded.force_activation || decoded.required))
            } else {
                Result.ServerError(response.code, response.message)
            }
        }
    }

    /**
     * UnknownHostException and SocketTimeoutException are subclasses of IOException, so they must
     * be caught before it; all three give NetworkError and differ only in the log message.
     * Anything else, including a serialization exception from decodeFromString, becomes
     * ServerError(-1, message).
     */
    private inline fun <T> runRequest(block: () -> Result<T>): Result<T> = try {
        block()
    } catch (e: UnknownHostException) {
        Log.w(TAG, "network: unknown host (${e.message})")
        Result.NetworkError
    } catch (e: SocketTimeoutException) {
        Log.w(TAG, "network: timeout (${e.message})")
        Result.NetworkError
    } catch (e: IOException) {
        Log.w(TAG, "network: io (${e.message})")
        Result.NetworkError
    } catch (e: Exception) {
        Log.w(TAG, "unexpected: ${e.message}")
        Result.ServerError(-1, e.message ?: "unknown")
    }
}
