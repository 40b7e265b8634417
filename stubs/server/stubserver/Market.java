// Stand-in: the part of the stand-in trading server that the stand-in HTTP endpoints use.
package stubserver;

import java.util.List;
import java.util.Map;

public interface Market {

	/** Creates a demo account for this login on the trading server and returns its new password. */
	String registerDemo(String login);

	/** Instrument symbols by group name. */
	Map<String, List<String>> instrumentGroups();

	/** {bid, ask, change in percent since the session's start} of a symbol, or null when unknown. */
	double[] quote(String symbol);
}
