/*
 * Tests DBUtil.readCard on wi_card. Two junit cards are stocked before each test and every junit
 * card is deleted after it, so each test starts with the same two free cards.
 */
package ws.ixvitra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReadCardTest {
	/**
	 * Expected reply when no card is handed out: return code 1 with an empty number and password.
	 */
	static final String NONE="return=1&cardNo=&cardPwd=";

	@Before
	public void stockCards() throws Exception {
		DBUtil.executeUpdate("insert into wi_card(card_no,card_pwd,card_type,face_value) values ('JUNIT-1','pw1','junit','10'),('JUNIT-2','pw2','junit','10')");
	}

	@After
	public void removeCards() throws Exception {
		DBUtil.executeUpdate("delete from wi_card where card_type='junit'");
	}

	@Test
	public void handsOutEachCardOnce() throws Exception {
		assertEquals("return=0&cardNo=JUNIT-1&cardPwd=pw1",DBUtil.readCard("u1","junit","10"));
		assertEquals("return=0&cardNo=JUNIT-2&cardPwd=pw2",DBUtil.readCard("u2","junit","10"));
		// JUNIT-1 and then JUNIT-2 are taken, so a third request finds nothing free.
		assertEquals(NONE,DBUtil.readCard("u3","junit","10"));
		assertEquals("u2",DBHelper.getScalar("select holder_id from wi_card where card_no='JUNIT-2'"));
	}

	@Test
	public void refusesQuotedId() throws Exception {
		assertEquals(NONE,DBUtil.readCard("u'1","junit","10"));
		// An id containing a quote is refused, and no junit card gets a holder.
		assertEquals("0",DBHelper.getScalar("select count(*) from wi_card where card_type='junit' and holder_id<>''"));
	}

	@Test
	public void unknownUriHasNoPool(){
		assertNull(DBCPPool.getConnection("jdbc:mariadb://localhost:3306/no_pool"));
	}
}
