/*
 * Logging sink with three levels, each taking a tag and a text.
 */
package solvenex.interfaces;

public interface ILogWriter {
	public void e(String tag, String log);
	public void w(String tag, String log);
	public void i(String tag, String log);
}
