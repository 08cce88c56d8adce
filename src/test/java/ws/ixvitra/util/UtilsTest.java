/*
 * Tests the Utils join helpers: each item is followed by the separator, the sorted variants order
 * the items, and a null collection gives null.
 */
package ws.ixvitra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {
	@Test
	public void joinsCollections(){
		List<String> items=Arrays.asList("b","a","c");
		Map<String,Integer> extra=new HashMap<String,Integer>();
		extra.put("b",2);
		assertEquals("b,a,c,",Utils.joinCollection(items,","));
		assertEquals("a,b,c,",Utils.joinCollectionSorted(items,","));
		// With extra mapping b to 2, b appears three times: once from the list and twice from the
		// map.
		assertEquals("a;b;b;b;c;",Utils.joinCollectionSorted(items,";",extra));
		assertNull(Utils.joinCollection(null,","));
		assertNull(Utils.joinCollectionSorted(null,","));
		assertNull(Utils.joinCollectionSorted(null,",",extra));
	}
}
