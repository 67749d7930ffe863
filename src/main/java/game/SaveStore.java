/*
 * Stores string values under keys in the RMS record store "s", one record per key encoded as
 * "key#value" through QueryString.toBytes. Call openStore first and construct a SaveStore, because
 * save and load use the static store and the static instance as the record comparator. save
 * rewrites a matching record or appends a new one. load returns the text after the first '#' of
 * the matching record.
 */
package game;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// 存储类，记录以"键#值"的形式保存在RMS记录库中
public final class SaveStore implements RecordComparator {
  static SaveStore instance;
  private static RecordStore store;

  public SaveStore() {
	instance = this;
  }
  
  /**
   * 打开并获取用于接下来记录存储的对象
   */
  public static final void openStore() {
	try {
	  if (store == null) {
        // The store is created if absent. A failure is swallowed and leaves store null, so later
        // save returns false and load returns null.
        store = RecordStore.openRecordStore("s", true);
      }
	} catch (Exception e) {
    }

  }

  /**
   * 保存数据.
   */
  public static final boolean save(String key, String value) {
	try {
      
	  //按键排序枚举所有记录
	  RecordEnumeration recordsEnum = store.enumerateRecords(null, 
		  instance, false);
	 
	  while(recordsEnum.hasNextElement()) {
		int recordId = recordsEnum.nextRecordId();
		byte[] record = store.getRecord(recordId);

		if (record.length >= 1) {
		  String fromBytes = QueryString.fromBytes(record);
		  // A key is read up to the first '#', so a key must not contain '#' while a value may.
		  if (fromBytes.indexOf("#") >= 0) {
			String existingKey = fromBytes.substring(0, fromBytes.indexOf("#"));
			// Only the first record with this key is rewritten, and a record is appended only when
			// none matched, so save never adds a second record for a key.
			if (existingKey.equals(key)) {
			 
              byte[] stringBytes = QueryString.toBytes(key + "#" + value);
			 
			  store.setRecord(recordId, stringBytes, 0, 
				  stringBytes.length);
			  recordsEnum.destroy();
			  return true;
			}
		  }
		}
	  }
	  recordsEnum.destroy();

	  byte[] stringBytes = QueryString.toBytes(key + "#" + value);
	  store.addRecord(stringBytes, 0, stringBytes.length);
	  return true;
	} catch (Exception e) {
	  return false;
	}
  }

  /**
   * 读取数据.
   */
  public static final String load(String key) {
	try {
	  RecordEnumeration enumeration = store.enumerateRecords(null, 
		  instance, false);

	  byte[] bufferRead;
      String record;
	  do {
		if (!enumeration.hasNextElement()) {
		  enumeration.destroy();
		  return null;
		}

		bufferRead = store.getRecord(enumeration.nextRecordId());
	  } while (bufferRead == null || (record = QueryString.fromBytes(bufferRead)).indexOf("#") < 0 || !key.equals(record.substring(0, record.indexOf("#"))));

	  enumeration.destroy();
	  record = QueryString.fromBytes(bufferRead);
	  // Returns everything after the first '#', so "7#a#b" yields "a#b"; no match or any error
	  // gives null.
	  return record.substring(record.indexOf("#") + 1, record.length());
	} catch (Exception e) {
	  return null;
    }
  }

  /**
   * Orders records by the decimal integer before '#', so "3#x" sorts before "12#y"; a non-numeric
   * key or a record without '#' throws here.
   */
  public final int compare(byte[] a, byte[] b) {
	String ta = QueryString.fromBytes(a);
	String tb = QueryString.fromBytes(b);
	ta = ta.substring(0, ta.indexOf("#"));
	tb = tb.substring(0, tb.indexOf("#"));
  
    if (Integer.parseInt(ta) > Integer.parseInt(tb)) {
	  return 1;
	} else if (Integer.parseInt(ta) == Integer.parseInt(tb)) {
	  return 0;
	} else {
	  return -1;
	}
  }
}
