/*
 * Keeps game state in static fields and moves one byte record between the program and a MIDP
 * record store. Reading opens the named store and wraps record 1 in a stream. Writing goes to a
 * memory buffer and reaches the store only when closeStreams runs, so a caller opens an output,
 * writes, then calls closeStreams. The streams live in shared static fields, so only one input and
 * one output exist at a time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {

   private static int stage = 0;
   private static int level = 5;
   public static int mode = 0;
   public static int[] counters;
   public static boolean enabled;
   private static String storeName = null;
   private static ByteArrayOutputStream buffer = null;
   private static DataOutputStream output = null;
   private static DataInputStream input = null;
   /**
    * Slot counts are fixed, so an index outside 0–11, 0–9 or 0 makes the matching getter or setter
    * throw ArrayIndexOutOfBoundsException.
    */
   private static int[] intValues = new int[12];
   private static int[] shortValues = new int[10];
   private static String[] strings = new String[1];
	
	public static final void setIntValue(int index, int value) {
	      intValues[index] = value;
	}

	public static final int getIntValue(int index) {
		return intValues[index];
	}
	
	public static final void setShortValue(int index, int value) {
	      shortValues[index] = value;
	}

	public static final int getShortValue(int index) {
	      return shortValues[index];
	}

	public static final void setString(int index, String string) {
	      strings[index] = string;
	}

	public static final String getString(int index) {
	      return strings[index];
	}

	public static final void setStage(int stage) {
	   RecordStorage.stage = stage;
	}

	public static final int getStage () {
	   return stage;
	}

	public static final void setLevel(int level) {
	   RecordStorage.level = level;
	}

	public static final int getLevel () {
	   return level;
	}

	public static final DataInputStream openInput(String key) {
	      try {
	         // Passing false means a missing store is not created; that case, or a missing record
	         // 1, ends in the catch and returns null.
	         RecordStore store = RecordStore.openRecordStore(key, false);
	         try {
	            input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
	         } finally {
	            // The store can close before the caller reads, because getRecord has already
	            // returned the bytes in an array.
	            store.closeRecordStore();
	         }
	      } catch (Exception e) {
	         input = null;
	      }

	      return input;
	}

   public static final DataOutputStream openOutput(String key) {
      try {
         // Only the name is kept here; the store is not touched until closeStreams flushes the
         // buffer.
         storeName = key;
         buffer = new ByteArrayOutputStream();
         output = new DataOutputStream(buffer);
      } catch (Exception exception) {
      }

      return output;
   }

   public static final void closeStreams() {
      try {
         // This runs before the output is closed; a null buffer means no write is pending.
         if(buffer != null) {
        	flushRecord();
         }
         if (output != null) {
	         output.close();
	         output = null;
	     }
	     if(input != null) {
	         input.close();
	         input = null;
	     }
      } catch (Exception exception) {
      }
   }

   // replaces record 1 with the buffered data; if that write fails, the old record stays
   private static void flushRecord() {
      try {
         byte[] data = buffer.toByteArray();
         buffer.close();
         // Clearing the buffer stops a second closeStreams from writing the record again.
         buffer = null;

         RecordStore store = RecordStore.openRecordStore(storeName, true);
         try {
            // The first record of a new store gets id 1, the one openInput reads.
            if (store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
      }
   }
}
