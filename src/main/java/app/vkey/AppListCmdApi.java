/*
 * Declares two remote calls bound by @ApiMethod to operation names, each sending an AppListRequest
 * and returning an AppCmdResponse.
 */
package app.vkey;

import app.rpc.ApiMethod;
import app.request.AppListRequest;
import app.response.AppCmdResponse;

public interface AppListCmdApi {
	@ApiMethod(value = "alipay.security.vkeyDFP.appListCmd.get")
	AppCmdResponse getAppList(AppListRequest request);

	@ApiMethod(value = "alipay.security.vkeyDFP.appListCmd.reGet")
	AppCmdResponse reGetAppList(AppListRequest request);
}
