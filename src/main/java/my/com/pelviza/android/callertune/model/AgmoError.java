/*
 * Turns a JSON error reply into a checked exception that carries a numeric code, a title, a
 * message and a description. The no-argument constructor leaves all four at their defaults of 0 or
 * null.
 */
package my.com.pelviza.android.callertune.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AgmoError extends Exception {

	private static final long serialVersionUID = -256093154546849253L;
	private int code;
	private String title;
	private String message;
	private String description;

	public AgmoError() {
		super();
	}

	public AgmoError(String json) {
		// Keys are read in order, so when one is missing or has the wrong type, the keys before it
		// keep their parsed values and the rest stay 0 or null; the failure is only logged and
		// never thrown.
		try {
			JSONObject jobj = new JSONObject(json);
			code = jobj.getInt("ErrorCode");
			title = jobj.getString("ErrorTitle");
			message = jobj.getString("ErrorMessage");
			description = jobj.getString("ErrorCodeDescription");
		} catch (JSONException e) {
			Log.wtf("AgmoERROR", "unable to parse AgmoError = " + json);
			e.printStackTrace();
		}
	}

	public int getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Overrides Throwable.getMessage, so the exception's message is the parsed ErrorMessage, or
	 * null when it was not parsed.
	 */
	public String getMessage() {
		return message;
	}

	public String getDescription() {
		return description;
	}
}
