/*
 * Start and end Calendar bounds of a date range, publicly settable.
 */
package com.zenvetec.e2500.ui.filtros.query;

import java.util.Calendar;

public class QueryFiltroRangoFechas {
	public Calendar inicio;
	public Calendar fin;
}
