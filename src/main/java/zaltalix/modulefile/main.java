package zaltalix.modulefile;

public class main {
	/**
	 * Sample start-up for local testing; a system property of the same name overrides each fixed
	 * address.
	 */
	public static void main(String[] args) {
		java.util.Map<String, String> infomap = new java.util.HashMap<String, String>();
		infomap.put("FileSenderIP", System.getProperty("FileSenderIP", "10.25.8.15"));
		infomap.put("FileSenderPort", System.getProperty("FileSenderPort", "6211"));
		infomap.put("FileRecverIP", System.getProperty("FileRecverIP", "10.25.8.24"));
		infomap.put("FileRecverPort", System.getProperty("FileRecverPort", "6310"));

		ModuleFile mf = new ModuleFile();
		mf.Inite(infomap);

		MyPusher mypusher = new MyPusher();
		mf.setPusher(mypusher);
	}
}
