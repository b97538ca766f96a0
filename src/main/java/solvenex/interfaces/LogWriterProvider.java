/*
 * Global holder for the logger used by the modules. By default, every level prints the tag in
 * angle brackets, followed by the text, to standard output.
 */
package solvenex.interfaces;

public class LogWriterProvider {
	
	private static ILogWriter logWriter = new ILogWriter() {

		@Override
		public void e(String tag, String log) {
			System.out.println( "<" + tag + "> " + log ); 
		}

		@Override
		public void w(String tag, String log) {
			System.out.println( "<" + tag + "> " + log ); 
		}

		@Override
		public void i(String tag, String log) {
			System.out.println( "<" + tag + "> " + log ); 
		} 		
	};
	
	/**
	 * Replaces the logger for all later getLogWriter calls, including calls from other modules.
	 */
	public static void setLogWriter(ILogWriter logWriter) {
		LogWriterProvider.logWriter = logWriter;
	}

	public static ILogWriter getLogWriter() {
		return logWriter;
	}
}
