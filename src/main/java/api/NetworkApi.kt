/*
 * Sends HTTP calls over one shared OkHttp client and stamps each request with headers drawn from
 * app-wide singletons: language, tenant, location, current user, and an authorization value that
 * is either passed in or taken from the session. buildRequest assembles that header set and the
 * method body for the general calls, while uploadFile and submitForm repeat the same header logic
 * inline and add per-item Uid, FormUid, ParentUid, ControlUid and FileName headers. Response
 * bodies are read on the IO dispatcher. They come back as plain strings, Result values, a LiveData
 * stream of download progress, or raw Response objects. On 401, request logs in again silently
 * under a shared mutex and retries up to three attempts, while requestWithResult logs in again
 * once without retrying.
 */
package api

import api.Result.ErrorResult
import api.Result.ProgressResult
import api.Result.SuccessResult
import api.Result.SuccessWithFileResult
import app.core.AppConfig
import app.core.LanguageManager
import app.core.LocationManager
import app.core.SecurityProvider
import app.core.HttpClient as SessionManager
import logging.Logger
import com.google.gson.Gson
import com.google.gson.JsonParseException
import scope.CoroutineScopeOwner as DefaultScope
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.gildor.coroutines.okhttp.await

/**
 * The scope interface supplies the coroutine scope that the unqualified launch in
 * uploadFileAsLiveData runs in, and KoinComponent enables the inject call used for Gson.
 */
class NetworkApi : ApiService, KoinComponent, DefaultScope {
    /**
     * Every method shares this one client. The 120-second connect, write and read limits apply
     * equally to small JSON calls and large file transfers, so a stalled phase fails only after
     * two minutes.
     */
    private val client =
        OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()

    /**
     * Gson is resolved from Koin only when the gson getter is first read, which happens only while
     * parsing an error body.
     */
    private val serviceLazy: Lazy<Gson> = inject()

    private val gson: Gson
        get() = serviceLazy.value

    /**
     * Its authToken is the fallback Authorization value whenever a caller passes no explicit
     * authorization.
     */
    private val session: SessionManager = SessionManager.getInstance()

    /**
     * One lock per instance makes concurrent 401 handlers in request run reLogonSilently one after
     * another rather than in parallel. Each waiter still runs it again once it gets the lock.
     */
    private val reLogonMutex = Mutex()

    /**
     * string() buffers the whole body in memory and blocks, so it runs on Dispatchers.IO. OkHttp
     * closes the body once string() has read it, which is why callers that read the body do not
     * close the response themselves.
     */
    private suspend fun readBody(body: ResponseBody): String {
        return withContext(Dispatchers.IO) {
            body.string()
        }
    }

    /**
     * header() replaces any earlier value with the same name, so each header is sent once. The
     * method is upper-cased with Locale.US, so "post" and "POST" behave the same. A method outside
     * the four cases leaves the builder on its default GET.
     */
    internal fun buildRequest(
        url: String,
        method: String,
        body: String? = null,
        authorization: String? = null
    ): Request {
        val builder =
            Request.Builder()
                .url(url)
                .header("Content-Type", "application/json; charset=utf-8")
                .header("ApplicationType", "6")
                .header("Platform", "Android")
                .header("time-zone", TimeZone.getDefault().id)
                .header("Build", String.format(Locale.US, "%d", 2012403029))

        LanguageManager.getInstance().getCultureName()?.let { language ->
            builder.header("Accept-Language", language)
        }

        // Tenant, location and user Ids are force-unwrapped: an object that is present but has a
        // null Id throws NullPointerException before any request is built.
        AppConfig.getInstance().getTenant()?.let { tenant ->
            builder.header("ConsumerId", tenant.Id!!.toString())
        }

        LocationManager.getInstance().getCurrentLocation()?.let { location ->
            builder.header("LocationId", location.Id!!.toString())
        }

        SecurityProvider.getInstance().getCurrentUser()?.let { user ->
            builder.header("UserId", user.Id!!.toString())
        }

        // An explicit authorization wins. The session token is used only when the caller passes
        // null, and when both are null no Authorization header is sent.
        if (authorization != null) {
            builder.header("Authorization", authorization)
        } else {
            session.authToken?.let { token ->
                builder.header("Authorization", token)
            }
        }

        when (method.uppercase(Locale.US)) {
            "GET" -> builder.get()
            "PUT" -> {
                if (body != null) {
                    builder.put(body.toRequestBody())
                } else {
                    builder.put("".toRequestBody())
                }
            }
            "POST" -> {
                if (body != null) {
                    builder.post(body.toRequestBody())
                } else {
                    builder.post("".toRequestBody())
                }
            }
            "DELETE" -> {
                if (body != null) {
                    builder.delete(body.toRequestBody())
                } else {
                    builder.delete()
                }
            }
        }

        return builder.build()
    }

    /**
     * Posts the raw file bytes with no Content-Type header. A 200 yields SuccessResult with the
     * body text, other 2xx codes keep SuccessResult(""), non-2xx codes yield ErrorResult with a
     * parsed NetworkError, and a transport failure yields code -1.
     */
    override suspend fun uploadFile(
        url: String,
        file: File,
        uid: String,
        formUid: String,
        parentUid: String,
        controlUid: String,
        fileName: String,
        authorization: String?
    ): Result {
        val builder =
            Request.Builder()
                .url(url)
                .header("ApplicationType", "6")
                .header("Uid", uid)
                .header("FormUid", formUid)
                .header("ParentUid", parentUid)
                .header("ControlUid", controlUid)
                .header("FileName", fileName)

        LanguageManager.getInstance().getCultureName()?.let { language ->
            builder.header("Accept-Language", language)
        }

        AppConfig.getInstance().getTenant()?.let { tenant ->
            builder.header("ConsumerId", tenant.Id!!.toString())
        }

        LocationManager.getInstance().getCurrentLocation()?.let { location ->
            builder.header("LocationId", location.Id!!.toString())
        }

        SecurityProvider.getInstance().getCurrentUser()?.let { user ->
            builder.header("UserId", user.Id!!.toString())
        }

        if (authorization != null) {
            builder.addHeader("Authorization", authorization)
        } else {
            session.authToken?.let { token ->
                builder.header("Authorization", token)
            }
        }

        // The existence check only logs; the request is built and sent either way.
        if (file.exists()) {
            Logger.info("File exists")
        } else {
            Logger.info("File absent")
        }

        builder.post(file.asRequestBody())

        val request = builder.build()

        // This default is returned whenever no branch below replaces it, for example on a 204 or
        // on an error response without a body.
        var result: Result = SuccessResult("")
        Logger.debug("Request: $url")
        val response =
            try {
                client.newCall(request).await()
            } catch (error: Throwable) {
                Logger.error(error)
                return ErrorResult(-1, NetworkError())
            }
        Logger.debug("Response code ${response.code} for: $url")
        if (response.isSuccessful) {
            if (response.code == 200) {
                response.body?.let { responseBody ->
                    val resultString = readBody(responseBody)
                    result = SuccessResult(resultString)
                }
            } else {
                // A non-200 success is closed here because its body is never read. The other paths
                // close it through readBody.
                response.close()
            }
        } else {
            response.body?.let { responseBody ->
                val errorString = readBody(responseBody)
                // Malformed JSON becomes null through the catch, and Gson also returns null for an
                // empty string. In both cases the fallback NetworkError keeps the status code and
                // the raw body text.
                val error = try { gson.fromJson(errorString, NetworkError::class.java) } catch (parseError: JsonParseException) { null } ?: NetworkError(response.code, "", errorString, "")
                result = ErrorResult(response.code, error)
                Logger.info("Error body: $errorString")
            }
        }
        return result
    }

    /**
     * Sends a DELETE carrying the shared headers and a JSON array holding only uid. Response
     * handling matches uploadFile exactly.
     */
    override suspend fun submitForm(
        url: String,
        uid: String,
        formUid: String,
        parentUid: String,
        controlUid: String,
        fileName: String,
        authorization: String?
    ): Result {
        val builder =
            Request.Builder()
                .url(url)
                .header("Content-Type", "application/json; charset=utf-8")
                .header("ApplicationType", "6")
                .header("Uid", uid)
                .header("FormUid", formUid)
                .header("ParentUid", parentUid)
                .header("ControlUid", controlUid)
                .header("FileName", fileName)

        LanguageManager.getInstance().getCultureName()?.let { language ->
            builder.header("Accept-Language", language)
        }

        AppConfig.getInstance().getTenant()?.let { tenant ->
            builder.header("ConsumerId", tenant.Id!!.toString())
        }

        LocationManager.getInstance().getCurrentLocation()?.let { location ->
            builder.header("LocationId", location.Id!!.toString())
        }

        SecurityProvider.getInstance().getCurrentUser()?.let { user ->
            builder.header("UserId", user.Id!!.toString())
        }

        if (authorization != null) {
            builder.addHeader("Authorization", authorization)
        } else {
            session.authToken?.let { token ->
                builder.header("Authorization", token)
            }
        }
        // The uid is placed inside quotes in the array, so uid a1 gives the body ["a1"].
        builder.delete("[\"$uid\"]".toRequestBody())

        val request = builder.build()

        var result: Result = SuccessResult("")
        Logger.debug("Request: $url")
        val response =
            try {
                client.newCall(request).await()
            } catch (error: Throwable) {
                Logger.error(error)
                return ErrorResult(-1, NetworkError())
            }
        Logger.debug("Response code ${response.code} for: $url")
        if (response.isSuccessful) {
            if (response.code == 200) {
                response.body?.let { responseBody ->
                    val resultString = readBody(responseBody)
                    result = SuccessResult(resultString)
                }
            } else {
                response.close()
            }
        } else {
            response.body?.let { responseBody ->
                val errorString = readBody(responseBody)
                val error = try { gson.fromJson(errorString, NetworkError::class.java) } catch (parseError: JsonParseException) { null } ?: NetworkError(response.code, "", errorString, "")
                result = ErrorResult(response.code, error)
                Logger.info("Error: $errorString")
            }
        }
        return result
    }

    /**
     * Returns the LiveData at once, and values arrive later from an IO coroutine. postValue hands
     * only the latest pending value to observers, so quick successive progress updates may be
     * merged before the main thread sees them.
     */
    override fun uploadFileAsLiveData(
        url: String,
        dir: File,
        fileName: String,
        extension: String?,
        size: Int?
    ): LiveData<Result> {
        val result = MutableLiveData<Result>()
        launch(Dispatchers.IO) {
            // Missing parent directories are created before the target file is opened for writing.
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // No explicit authorization is passed, so the download uses the session token if one
            // exists.
            val request: Request = buildRequest(url, "GET", null, null)
            Logger.info("Downloaded file URL: $url")
            val response =
                try {
                    client.newCall(request).await()
                } catch (error: Throwable) {
                    Logger.error(error)
                    // On a transport failure an error with code -1 is posted.
                    result.postValue(ErrorResult(-1, NetworkError()))
                    return@launch
                }
            var lastProgress = 0
            // The extension is appended with no separator, so "report" with ".pdf" gives
            // "report.pdf", while "pdf" without the dot would give "reportpdf".
            val file =
                if (extension != null) {
                    File(dir, fileName + extension)
                } else {
                    File(dir, fileName)
                }
            // Only status 200 is written to disk. Every other code, including other 2xx codes, is
            // reported to observers as a 404 error.
            if (response.code == 200) {
                response.body?.source()?.use { source ->
                    val rSize = 4096L

                    file.sink().buffer().use { outputFile ->
                        var totalRead = 0L
                        var readCount = 0L

                        // Each read moves up to 4096 bytes straight into the sink's buffer and
                        // returns -1 at the end of the stream. The buffered sink is flushed and
                        // closed when its use block ends.
                        while (source.read(outputFile.buffer, rSize).also { readCount = it } != -1L) {
                            // With size null or 0, no intermediate progress is computed, which
                            // avoids dividing by zero. Observers then see only the final 100.
                            val totalSize = size
                            if (totalSize != null && totalSize != 0) {
                                // Progress grows by the bytes each read returns. With size 10000, a
                                // first read of 4096 bytes gives 4096 * 100 / 10000 = 40.
                                totalRead += readCount
                                val progress = (totalRead * 100 / totalSize).toInt()
                                // Progress is posted only when the integer percentage changes, so
                                // reads that do not move it past a whole percent post nothing.
                                if (progress != lastProgress) {
                                    result.postValue(ProgressResult(progress))
                                    lastProgress = progress
                                }
                            }
                        }

                        // 100 is posted after the loop whether or not size was known. The file is
                        // flushed when this use block closes, before its length is checked.
                        result.postValue(ProgressResult(100))
                    }

                    // A download of exactly seven spaces is treated as a missing file
                    if (file.length() != 7L) {
                        result.postValue(SuccessWithFileResult(file))
                    } else {
                        // Only a seven-byte file is read back for the comparison. Any other
                        // seven-byte content is still reported as a success.
                        val empty = file.readText()
                        if (empty == "       ") {
                            file.delete()
                            result.postValue(ErrorResult(404, NetworkError(404)))
                        } else {
                            result.postValue(SuccessWithFileResult(file))
                        }
                    }
                }
            } else {
                // The body is never read on this path, so the response is closed explicitly.
                response.close()
                result.postValue(ErrorResult(404, NetworkError(404)))
            }
        }
        return result
    }

    /**
     * Returns the response text, or "" on failure. Attempts run 1, 2 and 3. Each 401 closes the
     * response, logs in again under the mutex and retries, so three 401s in a row exit the loop
     * and return "".
     */
    override suspend fun request(
        url: String,
        method: String,
        body: String?
    ): String {
        var result = ""
        val mutex = reLogonMutex
        var attempt = 1
        while (attempt < 4) {
            val request = buildRequest(url, method, body)
            Logger.debug("Request: $url")
            val response =
                try {
                    client.newCall(request).await()
                } catch (error: Throwable) {
                    Logger.error(error)
                    // The only path back to the loop top is a 401, which leaves result unchanged,
                    // so a transport failure here always returns "".
                    return result
                }
            Logger.debug("Response code ${response.code} for: $url")
            if (response.code == 401) {
                Logger.info("Request start re authentication $attempt")
                response.close()
                mutex.withLock { SecurityProvider.getInstance().reLogonSilently() }
                Logger.info("Request try again")
                attempt++
                continue
            }
            // Error bodies are read first. Codes 403, 400 and 500 then return "", but other
            // failures such as 404 skip the 200 branch and return the error body text as the
            // result.
            if (!response.isSuccessful) {
                try {
                    response.body?.let { responseBody ->
                        result = readBody(responseBody)
                    }
                    if (response.code == 403) {
                        result = ""
                        return ""
                    }
                    if (response.code == 400) {
                        result = ""
                        return ""
                    }
                    if (response.code == 401) {
                        result = ""
                        return ""
                    }
                    if (response.code == 500) {
                        result = ""
                        return ""
                    }
                } catch (error: IOException) {
                    // The read itself is what throws, so result has not been assigned and "" is
                    // returned.
                    return result
                }
            }
            // Success codes other than 200 return "" without reading the body.
            if (response.code == 200) {
                response.body?.let { responseBody ->
                    result = readBody(responseBody)
                }
            }
            return result
        }
        return result
    }

    /**
     * Makes one attempt. A 401 triggers a silent logon outside the mutex but no retry, so the
     * caller still receives the error result for this call.
     */
    override suspend fun requestWithResult(
        url: String,
        method: String,
        body: String?,
        authorization: String?
    ): Result {
        val request: Request = buildRequest(url, method, body, authorization)
        var result: Result = SuccessResult("")
        Logger.debug("Request: $url")
        val response =
            try {
                client.newCall(request).await()
            } catch (error: Throwable) {
                Logger.error(error)
                return ErrorResult(-1, NetworkError())
            }
        Logger.debug("Response code ${response.code} for: $url")
        if (!response.isSuccessful) {
            try {
                if (response.code == 401) {
                    // Anything thrown by the logon is caught by the handler below, which replaces
                    // the parsed error with one carrying only the status code.
                    SecurityProvider.getInstance().reLogonSilently()
                }
                // An error response without a body returns the initial SuccessResult("").
                val responseBody = response.body ?: return result
                val errorString = readBody(responseBody)
                // An empty body makes fromJson return null, so the fallback keeps the status code
                // and raw text. Malformed JSON throws instead and is handled by the catch below.
                val error = gson.fromJson(errorString, NetworkError::class.java) ?: NetworkError(response.code, "", errorString, "")
                result = ErrorResult(response.code, error)
            } catch (error: Exception) {
                // If parsing fails, the result is an error carrying the status code.
                error.printStackTrace()
                result = ErrorResult(response.code, NetworkError(response.code))
            }
            return result
        }
        // Success codes other than 200, and a 200 whose body cannot be read, keep the initial
        // SuccessResult("").
        if (response.code == 200) {
            response.body?.let { responseBody ->
                try {
                    result = SuccessResult(readBody(responseBody))
                } catch (error: Exception) {
                    Logger.info("Network Exception $error,$result")
                }
            }
        }
        return result
    }

    /**
     * Hands back the raw Response with no status handling and no 401 relogon. The caller owns the
     * response and its body and has to close it after use; null means the call failed in
     * transport.
     */
    override suspend fun fetchResult(
        url: String,
        method: String,
        body: String?
    ): Response? {
        val request = buildRequest(url, method, body)
        Logger.debug("Request: $url")
        return try {
            client.newCall(request).await()
        } catch (error: Throwable) {
            Logger.error(error)
            null
        }
    }
}
