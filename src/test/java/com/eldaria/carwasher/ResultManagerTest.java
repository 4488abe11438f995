/*
 * Tests ResultManager's reading of the server's envelope: flag and data come from a well-formed
 * object, while non-JSON, an array or a missing flag give -1.
 */
package com.eldaria.carwasher;

import static org.junit.Assert.assertEquals;

import com.eldaria.utils.ResultManager;

import org.junit.Test;

/** Every screen reads the server's answers through this envelope. */
public class ResultManagerTest {
	@Test
	public void readsTheEnvelopeAndFlagsAnythingElseAsMinusOne() {
		ResultManager ok = new ResultManager("{\"flag\":1,\"data\":{\"info\":{\"w_id\":1}}}");
		assertEquals(1, ok.getFlag());
		// Data comes back as compact JSON text.
		assertEquals("{\"info\":{\"w_id\":1}}", ok.getData());
		assertEquals(-2, new ResultManager("{\"flag\":-2,\"data\":{}}").getFlag());
		assertEquals(-1, new ResultManager("<html>502 Bad Gateway</html>").getFlag());
		assertEquals(-1, new ResultManager("[1,2]").getFlag());
		assertEquals(-1, new ResultManager("{\"data\":{}}").getFlag());
	}
}
