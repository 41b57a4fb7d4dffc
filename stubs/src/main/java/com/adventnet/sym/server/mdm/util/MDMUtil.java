// Stand-in for the maker's MDMUtil (not the real framework): COUNT of a CASE expression as a select column of the given SQL type and alias.
package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import java.sql.JDBCType;

public class MDMUtil {
    private static final MDMUtil INSTANCE = new MDMUtil();

    public static MDMUtil getInstance() { return INSTANCE; }

    public Column getCountCaseExpressionColumn(CaseExpression expression, int sqlType, String alias) {
        Column column = expression.count();
        column.setDataType(JDBCType.valueOf(sqlType).getName());
        column.setColumnAlias(alias);
        return column;
    }
}
