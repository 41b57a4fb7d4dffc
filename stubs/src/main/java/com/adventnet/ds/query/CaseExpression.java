// Stand-in for the maker's query builder (not the real framework): CASE WHEN criteria THEN column ... END (count() of it counts the matching rows).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class CaseExpression extends Column {
    private final List<Criteria> whens = new ArrayList<>();
    private final List<Column> thens = new ArrayList<>();

    public CaseExpression(String alias) {
        super(null, null);
        setColumnAlias(alias);
    }

    public void addWhen(Criteria when, Column then) {
        whens.add(when);
        thens.add(then);
    }

    @Override
    String expr() {
        StringBuilder sql = new StringBuilder("CASE");
        for (int i = 0; i < whens.size(); i++) {
            sql.append(" WHEN ").append(whens.get(i).toSQL()).append(" THEN ").append(thens.get(i).expr());
        }
        return sql.append(" END").toString();
    }
}
