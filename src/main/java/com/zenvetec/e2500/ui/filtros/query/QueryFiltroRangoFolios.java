/*
 * String start and end bounds of a folio range, publicly settable.
 */
package com.zenvetec.e2500.ui.filtros.query;

public class QueryFiltroRangoFolios {
	public String desde;
	public String hasta;
}
