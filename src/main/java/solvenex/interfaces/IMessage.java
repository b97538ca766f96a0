/*
 * Message with separate string and object fields; in Message, checkKey and keySet cover only the
 * string fields.
 */
package solvenex.interfaces;

import java.util.Set;

public interface IMessage {
	@Override
	String toString();
	String getString(String key);
	void setString(String key, String value);
	Object getObject(String key);
	void setObject(String key, Object value);
	boolean checkKey(String key);
	Set<String> keySet();
}
