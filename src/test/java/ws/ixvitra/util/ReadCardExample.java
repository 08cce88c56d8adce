package ws.ixvitra.util;

import java.util.ArrayList;

// Example: hands a card to an id, then prints the card table.
// Run: mvn -B -q test-compile exec:java -Dexec.args="id type faceValue"
public class ReadCardExample {
	/**
	 * Prints the readCard reply, then every card row; a null result means no cards.
	 */
	public static void main(String[] args) throws Exception {
		if(args.length<3){
			System.out.println("usage: ReadCardExample id type faceValue");
			return;
		}
		System.out.println(DBUtil.readCard(args[0],args[1],args[2]));
		ArrayList cards=DBUtil.getSQLQueryResult("select card_no,card_pwd,card_type,face_value,holder_id from wi_card order by card_no");
		if(cards!=null)
			for(Object row:cards)
				System.out.println(row);
	}
}
