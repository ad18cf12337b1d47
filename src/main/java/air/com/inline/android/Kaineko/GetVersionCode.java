/*
 * Prints the fixed version string 4.00 to standard output when run.
 */
package air.com.inline.android.Kaineko;

public class GetVersionCode {

	public static void main(String[] args) {
		System.out.println("4.00");
	}

}
