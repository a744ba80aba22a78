/*
 * Small stand-in for the material and wire database (gecko.geckodb), which is outside code not
 * available here. It holds only what this project calls.
 */
package gecko.geckodb;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record of the database: a table name and its fields. Field values keep the runtime types
 * the callers cast to (Integer, String, Double, byte[]).
 */
public class GeneralDBRecord
{
    private final String table;
    private final Map<String, Object> fields;

    GeneralDBRecord(String table, Map<String, Object> fields)
    {
        this.table = table;
        this.fields = new LinkedHashMap<>(fields);
    }

    /**
     * @param field the field name, e.g. "ID", "NAME", "BMAX", "BHCURVE".
     * @return the value, or null when the record has no such field. A byte[] value is a copy.
     */
    public Object getFieldData(String field)
    {
        Object value = fields.get(field);
        if (value instanceof byte[])
            return ((byte[]) value).clone();
        return value;
    }

    String getTable()
    {
        return table;
    }

    /**
     * @return the NAME field (shown in lists), or the table name when the record has none.
     */
    @Override
    public String toString()
    {
        Object name = fields.get("NAME");
        return name != null ? name.toString() : table;
    }
}
