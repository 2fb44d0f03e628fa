/* Stand-in for the pay trade server: answers the queryOtherinfo.action query for infoType 0001 with
 * the address of the pay service package on itself, and serves that package. */
package servers;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TradeServerStandIn extends LoopbackServer {
	public static final String QUERY_PATH = "/TradeServer/dev/queryOtherinfo.action";
	private final byte[] payServiceApk;

	public TradeServerStandIn(byte[] payServiceApk) throws IOException {
		this.payServiceApk = payServiceApk;
	}

	@Override
	protected byte[] answer(String method, String path, String body) throws Exception {
		if (path.equals("/hwpay.apk")) {
			return payServiceApk;
		}
		if (!path.equals(QUERY_PATH) || !method.equals("POST")) {
			return null;
		}
		JSONObject reply = new JSONObject();
		if ("0001".equals(new JSONObject(body).optString("infoType"))) {
			reply.put("returnCode", "0");
			reply.put("apkUrl", url("/hwpay.apk"));
		} else {
			reply.put("returnCode", "1");
			reply.put("errMsg", "unknown infoType");
		}
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}
}
