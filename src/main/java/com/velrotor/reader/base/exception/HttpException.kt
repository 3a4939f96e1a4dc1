package com.velrotor.reader.base.exception

import java.io.IOException

/**
 * A server answered with an HTTP error status.
 */
class HttpException(val code: Int, message: String) : IOException(message)
