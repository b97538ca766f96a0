/*
 * Message backed by two independent hash maps, one for strings and one for objects, so the same
 * key can hold a value in each.
 */
package solvenex.interfaces;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 既可以存String，也可以存Object：string方便，object灵活。
 * 只要约定好message里面内容的名称和对应取值的方法，就可以方便的组装、拆装。
 */
class Message implements IMessage {
    private Map<String, String> strmap;
    private Map<String, Object> objmap;
    
    Message(){
    	strmap = new HashMap<String, String>();
    	objmap = new HashMap<String, Object>();
    }
    
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		for( Map.Entry<String, String> e : strmap.entrySet() ){
			sb.append(e.getKey());
			sb.append(" : ");
			sb.append(e.getValue());
			sb.append("\n");
		}
		return sb.toString();
	}
	
	@Override
	public String getString( String key ){
		if( strmap.containsKey( key ) ){
			return strmap.get(key);
		}
		return "";
	}
	
	@Override
	public void setString( String key, String value ){
		strmap.put(key, value);
	}
	
	@Override
	public Object getObject( String key ){
		if( objmap.containsKey( key ) ){
			return objmap.get(key);
		}
		return null;
	}
	
	@Override
	public void setObject( String key, Object value ){
		objmap.put(key, value);
	}
	
	@Override
	public boolean checkKey( String key ){
		return strmap.containsKey(key);
	}
	
	@Override
	public Set<String> keySet(){
		// Returns the map's live key view, so removing keys from it removes the string fields too.
		return strmap.keySet();
	}
}
