/*
 * Holds the criteria for one filtered, paged and sorted listing: tag, status, document type and
 * series lists, date and folio ranges, a sent-status value, quick-search text, start offset, page
 * size and sort orders. Everything is set once through the constructor and read back through
 * getters; page size is the only value with a setter.
 */
package com.zenvetec.e2500.ui.filtros.query;

import dominio.Category;

import java.util.ArrayList;
import java.util.List;

public class QueryFiltro {
	List<Category> etiquetas;
	List<Integer> estados;
	List<String> tiposDocumentos;
	Integer	enviado;
	QueryFiltroRangoFechas rangoFechas;
	QueryFiltroRangoFolios rangoFolios;
	List<String> series;
	ArrayList<QueryFiltroOrder> order;
	/**
	 * These defaults are overwritten by the constructor, so a null start or page size passed there
	 * replaces them with null.
	 */
	Integer start = 0;
	Integer elementosPorPagina = 20;
	String quickSearchValue;
	
	/**
	 * Each argument is stored as given, and lists are kept by reference, so later changes by the
	 * caller show through the getters.
	 */
	public QueryFiltro(List<Category> tags, List<Integer> status,
			List<String> tipos_doc, List<String> _series, QueryFiltroRangoFechas fechas,
			QueryFiltroRangoFolios folios,
			Integer enviado, String quickSearch, Integer start, Integer elementosPorPagina,
			ArrayList<QueryFiltroOrder> order) {
		etiquetas = tags;
		estados = status;
		rangoFechas = fechas;
		tiposDocumentos = tipos_doc;
		quickSearchValue = quickSearch;
		rangoFolios = folios;
		this.enviado = enviado;
		series = _series;
		this.start = start;
		this.elementosPorPagina = elementosPorPagina;
		this.order = order;
	}
	
	public Integer getStart() {
		return start;
	}
	
	public QueryFiltroRangoFolios getRangoFolios() {
		return rangoFolios;
	}
	
	public Integer getStatusEnvio() {
		return enviado;
	}
	
	public String getQuickSearchValue() {
		return quickSearchValue;
	}
	
	public List<Category> getFiltroEtiquetas() {
		return etiquetas;
	}

	public List<Integer> getFiltroStatus() {
		return estados;
	}

	public List<String> getFiltroSeries() {
		return series;
	}
	
	public List<String> getFiltroTipoDocumentos() {
		return tiposDocumentos;
	}
	
	public QueryFiltroRangoFechas getRangoFechas() {
		return rangoFechas;
	}
	
	public Integer getElementosPorPagina() {
		return elementosPorPagina;
	}
	
	public void setElementosPorPagina(Integer elementosPorPagina) {
		this.elementosPorPagina = elementosPorPagina;
	}
	
	public ArrayList<QueryFiltroOrder> getOrder() {
		return order;
	}
}
