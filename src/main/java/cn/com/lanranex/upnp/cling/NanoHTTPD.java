package cn.com.lanranex.upnp.cling;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP server of the local media server, over fi.iki.elonen.NanoHTTPD. A request for
 * /audio-item-ID[.ext] is served from the file of content tree node audio-item-ID.
 */
public class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

	public NanoHTTPD(int port) {
		super(port);
	}

	@Override
	public Response serve(IHTTPSession session) {
		String id = session.getUri().substring(1);
		if (id.lastIndexOf('.') > 0) {
			id = id.substring(0, id.lastIndexOf('.'));
		}
		MRMContentNode node = MRMContentTree.getNode(id);
		Response response = null;
		if (node != null && node.isItem()) {
			response = serve(node.getFullPath(), session.getMethod(), session.getHeaders(),
					session.getParms(), new HashMap<String, String>());
		}
		if (response == null) {
			response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, null, 0, -1, -1, -1);
		}
		return response;
	}

	@Override
	public Response serve(String uri, Method method, Map<String, String> headers, Map<String, String> parms,
			Map<String, String> files) {
		return null;
	}

	/**
	 * A response whose data stream stands at startFrom: it sends bytes startFrom to endAt of a
	 * file of fileLen bytes, as 206 with a Content-Range when that is not the whole file. With
	 * no range (startFrom below 0) it sends totalBytes.
	 */
	public static class Response extends fi.iki.elonen.NanoHTTPD.Response {

		public Response(Status status, String mimeType, InputStream data, long totalBytes, long startFrom,
				long endAt, long fileLen) {
			super(isRange(startFrom, endAt, fileLen) ? Status.PARTIAL_CONTENT : status, mimeType, data,
					startFrom < 0 ? totalBytes : endAt - startFrom + 1);
			if (startFrom >= 0) {
				addHeader("Accept-Ranges", "bytes");
			}
			if (isRange(startFrom, endAt, fileLen)) {
				addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
			}
		}

		private static boolean isRange(long startFrom, long endAt, long fileLen) {
			return startFrom >= 0 && (startFrom > 0 || endAt < fileLen - 1);
		}
	}
}
