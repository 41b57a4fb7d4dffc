/*
 * Extends the remote office list query with two extra columns, then lets the parent class apply
 * its own criteria. A left join to DefaultBranchOffice yields IS_DEFAULT. A grouped subquery
 * joined on customer yields how many offices of the same customer have no master agent.
 * RmmRemoteOfficeTransformer reads these under the aliases BranchOfficeDetails.IS_DEFAULT and
 * DefaultRemoteOffices.DIRECT_RO_COUNT, so the aliases must stay in step with it.
 */
package com.me.rmm.util.retriever;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RemoteOfficeViewRetrieverAction extends DCViewRetrieverAction {
	private Logger logger = Logger.getLogger("RmmLogger");
	
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {			
			
			
			//IS DEFAULT column
			
			selectQuery.addJoin(new Join(Table.getTable("BranchOfficeDetails"),Table.getTable("DefaultBranchOffice"),new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.LEFT_JOIN));
			// The join matches only on equal ids, so the difference is 0 for the default office
			// and SQL null for every other office. For example, office 5 with default 5 gives 0,
			// while office 7 with no matching default row gives null.
			Column isDefaultCol = Column.createOperation(Operation.operationType.SUBTRACT,Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"),Column.getColumn("DefaultBranchOffice", "BRANCH_OFFICE_ID"));
			isDefaultCol.setColumnAlias("BranchOfficeDetails.IS_DEFAULT");
			isDefaultCol.setDataType("BIGINT");
			selectQuery.addSelectColumn(isDefaultCol);
			
			//DIRECT REMOTE OFFICES  column
			SelectQuery directROQry = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
			Column customerIDCol = Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID");
			directROQry.addSelectColumn(customerIDCol);
			Column ROCount  = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID").count();
			ROCount.setColumnAlias("DIRECT_RO_COUNT");
			directROQry.addSelectColumn(ROCount);

			// Only offices whose HAS_MASTERAGENT is false are counted, giving one row per
			// customer.
			directROQry.setCriteria(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"),false,QueryConstants.EQUAL));
			List<Column> columnList = new ArrayList<Column>();
			columnList.add(customerIDCol);
			GroupByClause groupByClause = new GroupByClause(columnList);
			directROQry.setGroupByClause(groupByClause);
			DerivedTable directRODerived = new DerivedTable("DefaultRemoteOffices", directROQry);
			// Because this is an inner join, offices of a customer that has no office without a
			// master agent get no derived row and drop out of the result.
			selectQuery.addJoin(new Join(Table.getTable("BranchOfficeDetails"), directRODerived, new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"},
					Join.INNER_JOIN));
			Column DCROTotalCol = Column.getColumn("DefaultRemoteOffices", "DIRECT_RO_COUNT", "DefaultRemoteOffices.DIRECT_RO_COUNT");
			isDefaultCol.setDataType("BIGINT");
			selectQuery.addSelectColumn(DCROTotalCol);
						
			// The parent's criteria are applied last, on top of the joins and columns added here.
			super.setCriteria(selectQuery, viewCtx);
		}
}
