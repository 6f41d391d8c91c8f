/*
 * Static helpers over MIDP record stores: each opens the named store, does one operation and
 * closes it again, turning any exception into a marker result (false, -1, a one-byte array holding
 * -1, or null).
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public class RecordStoreHelper {

	public static boolean createStore(String name) {
		try {
			RecordStore.openRecordStore(name, true).closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	public static boolean storeExists(String name) {
		try {
			// Passing false makes opening throw when the store is missing, so reaching the next
			// line shows that it exists.
			RecordStore.openRecordStore(name, false).closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	public static int addRecord(String name, byte [] record) {
		int id = -1;
		try {
			// Opens without creating, so the store must already exist (see createStore), or the id
			// stays -1.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			id = rs.addRecord(record, 0, record.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return id;
	}

	public static boolean writeRecord(String name, int id, byte [] record) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			rs.setRecord(id, record, 0, record.length);
			rs.closeRecordStore();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static byte [] readRecord(String name, int id) {
		byte [] data;
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			data = new byte [rs.getRecordSize(id)];
			rs.getRecord(id, data, 0);
			rs.closeRecordStore();
		} catch (Exception e) {
			// Callers can't tell this from a stored one-byte record holding -1.
			data = new byte [] {-1};
		}		
		return data;
	}
	
	public static DataInputStream openResourceStream(String name) {
		try {
			return new DataInputStream(
					new Object().getClass().getResourceAsStream(name));
		} catch (Exception e) {
			return null;
		}
	}
	
}
