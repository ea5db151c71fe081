package app.threeds.net

/**
 * A simple enum which defines the supported HTTP methods in the app.
 */
internal enum class HttpMethod(val label: String) {

    /**
     * The HTTP GET method.
     */
    GET("GET"),

    /**
     * The HTTP POST method.
     */
    POST("POST"),

    /**
     * The HTTP PATCH method.
     */
    PATCH("PATCH"),

    /**
     * The HTTP DELETE method.
     */
    DELETE("DELETE")
}
