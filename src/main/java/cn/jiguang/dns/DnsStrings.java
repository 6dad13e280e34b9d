/*
 * Static initialization sets up a KeyValueStore with a maximum of 3, numeric entries allowed and
 * four texts at ids 0 to 3. It then fills two four-slot string arrays, the last value slot reusing
 * the last name. lookup(id) simply returns the store's getText result for that id.
 */
package cn.jiguang.dns;

import apkmanager.stringen.v1.StringResolver;

public final class DnsStrings {
	private static String[] names = new String[4];
	private static String[] values = new String[4];
	private static KeyValueStore decoder = new KeyValueStore(StringResolver._se_v1("").intern(), 3);

	static {
		decoder.setMaximum(3);
		decoder.setNumericAllowed(true);
		decoder.add(0, StringResolver._se_v1("").intern());
		decoder.add(1, StringResolver._se_v1("").intern());
		decoder.add(2, StringResolver._se_v1("").intern());
		decoder.add(3, StringResolver._se_v1("").intern());
		names[0] = StringResolver._se_v1("").intern();
		names[1] = StringResolver._se_v1("").intern();
		names[2] = StringResolver._se_v1("").intern();
		names[3] = StringResolver._se_v1("").intern();
		values[0] = StringResolver._se_v1("").intern();
		values[1] = StringResolver._se_v1("").intern();
		values[2] = StringResolver._se_v1("").intern();
		values[3] = names[3];
	}

	public static String lookup(int id) {
		return decoder.getText(id);
	}
}
