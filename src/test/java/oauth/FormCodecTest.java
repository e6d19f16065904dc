/*
 * Round-trips a POST message's parameters through FormCodec.buildQuery and parseQuery, pinning the
 * encoding: a space becomes %20, '*' becomes %2A, '~' stays, reserved characters are
 * percent-encoded, and parsing gives back an equal list in order.
 */
package oauth;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FormCodecTest {

	@Test
	public void buildQueryThenParseQueryRoundTrips() throws Exception {
		OAuthMessage message = new OAuthMessage("POST", "http://127.0.0.1/labi", Arrays.asList(
				new FormCodec.FormParam("method", "sync.user.get"),
				new FormCodec.FormParam("data", "<item><fn>A b&c=d*~+</fn></item>")), (byte) 0);

		String query = FormCodec.buildQuery(message.getParameters());
		List<FormCodec.FormParam> params = FormCodec.parseQuery(query);

		assertEquals("method=sync.user.get&data=%3Citem%3E%3Cfn%3EA%20b%26c%3Dd%2A~%2B%3C%2Ffn%3E%3C%2Fitem%3E", query);
		assertEquals(message.getParameters(), params);
	}
}
