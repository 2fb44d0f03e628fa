/* Stand-in for the plugin update server: answers the version check by comparing the request's
 * components with its own catalogue, and serves each newer plugin under <url>full/. */
package servers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpdateServerStandIn extends LoopbackServer {
	public static final String CHECK_PATH = "/check";
	private final Map<String, JSONObject> catalogue = new HashMap<String, JSONObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public UpdateServerStandIn() throws IOException {
	}

	/** Puts a plugin version in the catalogue. */
	public void publish(String name, int version, String versionName, byte[] file) throws Exception {
		String url = url("/plugins/" + name + "/");
		catalogue.put(name, new JSONObject().put("name", name).put("version", version)
				.put("url", url).put("versionName", versionName));
		files.put("/plugins/" + name + "/full/", file);
	}

	@Override
	protected byte[] answer(String method, String path, String body) throws Exception {
		if (!path.equals(CHECK_PATH)) {
			return files.get(path);
		}
		JSONArray asked = new JSONObject(body).getJSONArray("components");
		JSONArray newer = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			JSONObject component = asked.getJSONObject(i);
			JSONObject latest = catalogue.get(component.getString("PackageName"));
			if (latest != null && latest.getInt("version") > component.getInt("PackageVersionCode")) {
				newer.put(latest);
			}
		}
		return new JSONObject().put("status", 0).put("components", newer).toString()
				.getBytes(StandardCharsets.UTF_8);
	}
}
