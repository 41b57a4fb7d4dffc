// Stand-in for the maker's column metadata (not the real framework): a plain holder of name and data type.
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {
    private String columnName;
    private String dataType;

    public void setColumnName(String name) { columnName = name; }
    public void setDataType(String type) { dataType = type; }
}
