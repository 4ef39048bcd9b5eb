/*
 * Pairs a sort column name with a direction string, both public.
 */
package com.zenvetec.e2500.ui.filtros.query;

public class QueryFiltroOrder {
	public String column;
	public String direction;

	public QueryFiltroOrder() {
	}
	
	public QueryFiltroOrder(String column, String direction) {
		this.column = column;
		this.direction = direction;
	}

}
