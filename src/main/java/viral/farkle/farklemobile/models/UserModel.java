/*
 * Plain player record whose position starts at -1, and toString prints the name, a space, then the
 * score.
 */
package viral.farkle.farklemobile.models;

public class UserModel {

	public String name;
	public String id;
	
	public int position = -1;
	public int score;
	
	@Override
	public String toString() {
		return name+" "+score;
	}
}
