package app.threeds.net

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Resumes [HttpExecutor]'s suspended call with the response, or with the failure, which the
 * executor then sorts into time-outs and other I/O errors.
 */
internal class ResponseCallback(
    private val continuation: Continuation<Response>
) : Callback {

    /**
     * The body stays open here; the resumed caller owns the response and has to close it.
     */
    override fun onResponse(call: Call, response: Response) {
        continuation.resume(response)
    }

    /**
     * okhttp calls this instead of onResponse, so the continuation is resumed once.
     */
    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(e)
    }
}
