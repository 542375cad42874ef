/*
 * Declares two remote calls bound by @ApiMethod: one sends a string and returns an
 * AppListResponse, and the other reports a StaticDataRequest and returns a ReportResponse.
 */
package app.vkey;

import app.rpc.ApiMethod;
import app.request.StaticDataRequest;
import app.response.AppListResponse;
import app.response.ReportResponse;

public interface VkeyDfpApi {
	@ApiMethod(value = "alipay.security.vkeyDFP.appList.get")
	AppListResponse fetchAppList(String request);

	@ApiMethod(value = "alipay.security.vkeyDFP.staticData.report")
	ReportResponse reportStaticData(StaticDataRequest request);
}
