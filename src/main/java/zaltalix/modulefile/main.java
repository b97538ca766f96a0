package zaltalix.modulefile;

public class main {
	/**
	 * Sample start-up with fixed addresses for local testing.
	 */
	public static void main(String[] args) {
		java.util.Map<String, String> infomap = new java.util.HashMap<String, String>();
		infomap.put("FileSenderIP", "10.25.8.15");
		infomap.put("FileSenderPort", "6211");
		infomap.put("FileRecverIP", "10.25.8.24");
		infomap.put("FileRecverPort", "6310");

		ModuleFile mf = new ModuleFile();
		mf.Inite(infomap);

		MyPusher mypusher = new MyPusher();
		mf.setPusher(mypusher);
	}
}
