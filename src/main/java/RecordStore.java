import java.util.Vector;

/**
 * The game's score store: numbered string records, kept in the MIDP record store "scores" by
 * save(), and read back from it when the game starts.
 */
final class RecordStore
{
    private static final String NAME = "scores";
    private Vector records = new Vector();

    RecordStore()
    {
        // A missing store is created empty. An exception keeps whatever records were read before
        // it.
        try
        {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(NAME, true);
            // Record ids start at 1, so the record with id i lands at index i - 1.
            for(int i = 1; i <= store.getNumRecords(); i++)
                records.addElement(new String(store.getRecord(i)));
            store.closeRecordStore();
        }
        catch(Exception ex) { }
    }

    int size()
    {
        return records.size();
    }

    void add(String record)
    {
        records.addElement(record);
    }

    /**
     * Puts the record at index, filling the records before it with "0".
     */
    void set(int index, String record)
    {
        // For example, set(2, "700") on an empty store leaves "0", "0", "700".
        while(records.size() <= index)
            records.addElement("0");
        records.setElementAt(record, index);
    }

    /**
     * Returns record index as a number, or 0 when it was never stored.
     */
    int get(int index)
    {
        if(index >= records.size())
            return 0;
        // A stored record that is not a number makes parseInt throw NumberFormatException.
        return Integer.parseInt((String)records.elementAt(index));
    }

    void save()
    {
        try
        {
            // Deleting first makes the ids restart at 1, so each record saves at id index + 1 and
            // loads back at the same index. The exception thrown when no store exists is ignored.
            javax.microedition.rms.RecordStore.deleteRecordStore(NAME);
        }
        catch(Exception ex) { }
        try
        {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(NAME, true);
            for(int i = 0; i < records.size(); i++)
            {
                byte[] bytes = ((String)records.elementAt(i)).getBytes();
                store.addRecord(bytes, 0, bytes.length);
            }
            store.closeRecordStore();
        }
        catch(Exception ex) { }
    }
}
