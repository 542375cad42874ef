/*
 * Declares one remote call, named by @ApiMethod, that sends a log string and returns a string
 * reply.
 */
package app.errorlog;

import app.rpc.ApiMethod;

public interface ErrorLogApi {
	@ApiMethod(value = "alipay.security.errorLog.collect")
	String collectErrorLog(String log);
}
