package oauth;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds a request's method, URL and parameters. At construction the parameters are copied into
 * FormParam entries with String keys and values.
 */
public final class OAuthMessage {
	
    /**
     * HTTP method of this request message.
     */
    public String method;
    
    /**
     * URL of this request message.
     */
    public String url;
    
    /**
     * Request parameters passed directly to this message.
     */
    private final List<Map.Entry<String, String>> parameters;

    /**
     * Input-stream of this request message.
     */
    private final InputStream bodyStream;
    
    /**
     * A flag indicating that {@link #parameters} has been read.
     */
    private boolean parametersRead = false;
    
    /**
     * A list of additional request parameters.
     */
    private final List<Map.Entry<String, String>> extraParams = new ArrayList();  

	/**
	 * The byte argument is not used; this only forwards to the private constructor.
	 */
	public OAuthMessage(String method, String URL,
			Collection<? extends Map.Entry> params, byte unused) {
		this(method, URL, params);
	}
    
	/**
	 * Creates an OAuth message.
	 * 
	 * @param method
	 *            The request method.
	 * @param URL
	 *            The request URL.
	 * @param params
	 *            Request parameters of the message.
	 */
	private OAuthMessage(String method, String URL,
			Collection<? extends Map.Entry> params) {
		this.method = method;
		this.url = URL;
		this.bodyStream = null;
        // A null collection gives an empty parameter list.
        if (params == null) {
            this.parameters = new ArrayList();
        } else {
            this.parameters = new ArrayList(params.size());
            for (Map.Entry param : params) {
                // Keys and values are converted with toString, and nulls stay null.
                this.parameters.add(new FormCodec.FormParam(nullableToString(param.getKey()), nullableToString(param.getValue())));
            }
        }
	}

    public final String toString() {
        return new StringBuilder("OAuthMessage(").append(method).append(", ").append(url)
                        .append(", ").append(parameters).append(")")
                        .toString();
    }
    
	/********************************************************************************
	 * @return An unmodifiable view of the parameters of the OAuth message.
	 * @throws IOException
	 ********************************************************************************/
	public final List<Map.Entry<String, String>> getParameters() throws IOException {
		// Only sets the flag; the parameter list itself is unchanged.
		if (!this.parametersRead) {
			this.parametersRead = true;
		}

		// Callers cannot modify the list through this view, but changes to the backing list show
		// through.
		return Collections.unmodifiableList(this.parameters);
	}

    /**
     * Captures a leading scheme word and the rest, e.g. "OAuth" and "realm=..." from "OAuth
     * realm=...".
     */
    private static final Pattern authHeaderPattern = Pattern.compile("\\s*(\\w*)\\s+(.*)");
    /**
     * Matches name="value" with optional whitespace around '='; the value cannot contain a double
     * quote.
     */
    private static final Pattern paramPattern = Pattern.compile("(\\S*)\\s*\\=\\s*\"([^\"]*)\"");

    private static final String nullableToString(Object o) {
    	return (o == null) ? null : o.toString();
    }
}
