/*
 * Serves an invoice's stored PDF, XML or cancellation XML, found by the ERP folio in the "id"
 * parameter, and answers a paged, filtered, sorted invoice search as JSON. The three download
 * handlers share one pattern. Each sets the success content type first, then switches to text/html
 * and prints one of the HTML message constants when the invoice or its payload is missing, or when
 * the lookup throws DbErrorException, and closes the output at the end. The search handler turns
 * request parameters into one QueryFiltro, runs both the page query and the count query with it,
 * and prints the rows as string arrays.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.CategoryActions;
import com.zenvetec.e2500.dao.actions.InvoiceActions;
import com.zenvetec.e2500.ui.filtros.query.QueryFiltro;
import com.zenvetec.e2500.ui.filtros.query.QueryFiltroOrder;
import com.zenvetec.e2500.ui.filtros.query.QueryFiltroRangoFechas;
import com.zenvetec.e2500.ui.filtros.query.QueryFiltroRangoFolios;
import com.zenvetec.utils.Auth;

import dominio.Category;
import dominio.Constants;
import dominio.Invoice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class InvoiceController {
	/**
	 * Message pages sent as text/html in place of the requested payload; each handler switches the
	 * content type before printing one.
	 */
	public final static String PDF_NOT_FOUND_HTML = 
			"<html><body>" +
			"<table width=\"100%\" width=\"height%\">" +
			"<tr><td valign=\"center\" align=\"center\">No se encontro el pdf o todavía no ha sigo generado, intentelo nuevamente</td></tr>" +
			"</table>"+
			"</body></<html>";
	public final static String INVOICE_NOT_FOUND_HTML = 
			"<html><body>" +
			"<table width=\"100%\" width=\"height%\">" +
			"<tr><td valign=\"center\" align=\"center\">No se encontro la factura</td></tr>" +
			"</table>"+
			"</body></<html>";
	public final static String DB_ERROR_HTML = 
			"<html><body>" +
			"<table width=\"100%\" width=\"height%\">" +
			"<tr><td valign=\"center\" align=\"center\">Ocurrio un error al conectarse a la base de datos, intentelo nuevamente</td></tr>" +
			"</table>"+
			"</body></<html>";
	public final static String XML_NOT_FOUND_HTML = 
			"<html><body>" +
			"<table width=\"100%\" width=\"height%\">" +
			"<tr><td valign=\"center\" align=\"center\">No se encontro el xml o todavía no ha sigo generado, intentelo nuevamente</td></tr>" +
			"</table>"+
			"</body></<html>";


	/**
	 * The PDF content type is set before the lookup so the success path needs no change. Each
	 * failure branch overrides it. closeOutput runs after every branch, including the
	 * DbErrorException one.
	 */
	public static void get_pdf(HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("application/pdf");
		Invoice invoice = null;
		byte[] pdf = null;

		try {
			
			// The ERP folio is passed unchanged to getByFolioERP, and is null when the parameter
			// is absent.
			String folioERP = request.getParameter("id");

			invoice = InvoiceActions.INSTANCE.getByFolioERP(folioERP);

			if(invoice == null) {
				response.setContentType("text/html");
				Controller.print(response, INVOICE_NOT_FOUND_HTML);
			} else {
				pdf = invoice.getPdf();
				if(pdf == null) {
					response.setContentType("text/html");
					Controller.print(response, PDF_NOT_FOUND_HTML);
				} else {
					Controller.print(response, pdf);
				}
			}
			
		} catch(DbErrorException e) {
			response.setContentType("text/html");
			Controller.print(response, DB_ERROR_HTML);
		}

		Controller.closeOutput(response);
	}

	/**
	 * Same flow as get_pdf, but the payload is the invoice's XML string.
	 */
	public static void get_xml(HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("application/xml");
		Invoice invoice = null;
		String xml = null;

		try {
			
			String folioERP = request.getParameter("id");

			invoice = InvoiceActions.INSTANCE.getByFolioERP(folioERP);

			if(invoice == null) {
				response.setContentType("text/html");
				Controller.print(response, INVOICE_NOT_FOUND_HTML);
			} else {
				xml = invoice.getXml();
				if(xml == null) {
					response.setContentType("text/html");
					Controller.print(response, XML_NOT_FOUND_HTML);
				} else {
					Controller.print(response, xml);
				}
			}
			
		} catch(DbErrorException e) {
			response.setContentType("text/html");
			Controller.print(response, DB_ERROR_HTML);
		}

		Controller.closeOutput(response);
	}
	
	/**
	 * Serves the cancellation XML. A missing one reuses XML_NOT_FOUND_HTML, so the client cannot
	 * tell it apart from a missing regular XML.
	 */
	public static void get_xml_canceled(HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("application/xml");
		Invoice invoice = null;
		String xml_canceled = null;

		try {
			
			String folioERP = request.getParameter("id");

			invoice = InvoiceActions.INSTANCE.getByFolioERP(folioERP);

			if(invoice == null) {
				response.setContentType("text/html");
				Controller.print(response, INVOICE_NOT_FOUND_HTML);
			} else {
				xml_canceled = invoice.getXmlCanceled();
				if(xml_canceled == null) {
					response.setContentType("text/html");
					Controller.print(response, XML_NOT_FOUND_HTML);
				} else {
					Controller.print(response, xml_canceled);
				}
			}
			
		} catch(DbErrorException e) {
			response.setContentType("text/html");
			Controller.print(response, DB_ERROR_HTML);
		}

		Controller.closeOutput(response);
	}
	
	/**
	 * Every parameter is optional except iSortingCols. Numeric parameters go through new Integer,
	 * so a non-numeric or missing required value throws NumberFormatException, which this method
	 * does not catch.
	 */
	public static void search(HttpServletRequest request, HttpServletResponse response) {
		JSONObject jobj = new JSONObject();
		// Defaults used when the client sends no paging values: the first 20 rows.
		Integer pagingStart = new Integer(0);
		Integer pagingLenght = new Integer(20);
		
		// sEcho is echoed back as a number, and only when the client sent it.
		if(request.getParameter("sEcho") != null)
			jobj.put("sEcho", new Integer(request.getParameter("sEcho")));
		if(request.getParameter("iDisplayStart") != null)
			pagingStart = new Integer(request.getParameter("iDisplayStart"));
		if(request.getParameter("iDisplayLength") != null)
			pagingLenght = new Integer(request.getParameter("iDisplayLength"));



		/*
		 * Inicializa el filtro rango-fecha
		 */
		QueryFiltroRangoFechas fechas = new QueryFiltroRangoFechas();
		// Two-digit year pattern; "05/03/24" parses as 5 March. SimpleDateFormat is lenient by
		// default, so "32/01/24" rolls over to 1 February instead of failing.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

		fechas.inicio = new GregorianCalendar();
		fechas.fin = new GregorianCalendar();
		try {
			fechas.inicio.setTime(sdf.parse(request.getParameter("filter_date_start")));
			fechas.fin.setTime(sdf.parse(request.getParameter("filter_date_end")));
		} catch (ParseException | NullPointerException e) {
			// A missing date parameter, like an unparseable one, leaves the dates unfiltered.
			e.printStackTrace();
			// A null range drops the date filter entirely. If the start parses but the end does
			// not, the start is discarded too.
			fechas = null;
		}




		//Inicializa el filtro categorias
		String[] sCategoriesIds = request.getParameterValues("filter_categorias[]");
		// Empty arrays instead of null keep the Arrays.asList calls when building the filter from
		// getting null.
		Category[] categories = new Category[0];
		if(sCategoriesIds != null) {
			Integer[] categoriesIds = new Integer[sCategoriesIds.length];
			for(int i=0; i<sCategoriesIds.length; i++) {
				categoriesIds[i] = new Integer(sCategoriesIds[i]);
			}
			// The numeric ids are resolved to Category objects in one getById call.
			categories = CategoryActions.INSTANCE.getById(categoriesIds);
		}





		//Inicializa el filtro estados
		String[] sEstados = request.getParameterValues("filter_estados[]");
		Integer[] estados = new Integer[0];
		if(sEstados != null) {
			estados = new Integer[sEstados.length];
			for(int i=0; i<sEstados.length; i++) {
				estados[i] = new Integer(sEstados[i]);
			}
		}




		//Inicializa el filtro tipo de documento
		String[] tipoDocumento = request.getParameterValues("filter_tipo_documento[]");
		if(tipoDocumento == null) {
			tipoDocumento = new String[0];
		}




		//Inicializa el filtro series
		String[] series = request.getParameterValues("filter_series[]");
		if(series == null) {
			// With no series filter, the search falls back to the series list of the user returned
			// by Auth.getCurrentUser.
			series = Auth.getCurrentUser(request, response).getSeriesArray().toArray(new String[0]);
		}





		String folio_start = request.getParameter("filter_folio_start");
		String folio_end = request.getParameter("filter_folio_end");
		// Folio bounds are stored as raw strings and may be null.
		QueryFiltroRangoFolios folios = new QueryFiltroRangoFolios();
		folios.desde = folio_start;
		folios.hasta = folio_end;



		// The send-status filter is set only when exactly one value is chosen. ["1"] gives 1,
		// while ["0","1"] or no values leave it null.
		Integer enviado = null;
		String[] sEnviado = request.getParameterValues("filter_estado_envio[]");
		if(sEnviado != null) {
			if(sEnviado.length == 1) {
				enviado = new Integer(sEnviado[0]);
			}
		}





		String quickSearch = request.getParameter("filter_search");

			
		//Inicializa el array de ordenamiento
		Integer iSortingCol = new Integer(request.getParameter("iSortingCols"));
		ArrayList<QueryFiltroOrder> order = new ArrayList<QueryFiltroOrder>();
		if(iSortingCol > 0) {
			for(int i=0; i<iSortingCol; i++) {
				Integer sortCol = new Integer(request.getParameter("iSortCol_" + i));
				System.out.println(sortCol);
				switch(sortCol) {
				case 0: order.add(new QueryFiltroOrder("estado", request.getParameter("sSortDir_" + i))); break; 
				case 1:
					order.add(new QueryFiltroOrder("serie", request.getParameter("sSortDir_" + i)));
					order.add(new QueryFiltroOrder("folio", request.getParameter("sSortDir_" + i)));
					break; 
				case 2: order.add(new QueryFiltroOrder("folioErp", request.getParameter("sSortDir_" + i))); break; 
				case 3: order.add(new QueryFiltroOrder("date", request.getParameter("sSortDir_" + i))); break; 
				case 4: order.add(new QueryFiltroOrder("uuid", request.getParameter("sSortDir_" + i))); break; 
				case 5: order.add(new QueryFiltroOrder("clientName", request.getParameter("sSortDir_" + i))); break;
				case 7: order.add(new QueryFiltroOrder("importe", request.getParameter("sSortDir_" + i))); break;
				}
			}
		} else {
			// Without sort columns, rows come newest date first.
			order.add(new QueryFiltroOrder("date", "desc"));
		}

		// The same filter object feeds both the page query and the count query, so the count
		// reflects the same filters.
		QueryFiltro filtro = new QueryFiltro(Arrays.asList(categories), Arrays.asList(estados),
				Arrays.asList(tipoDocumento), Arrays.asList(series), fechas, folios,
				enviado, quickSearch, pagingStart, pagingLenght, order);

		Invoice[] invoices = InvoiceActions.INSTANCE.getAllWithFilter(filtro);
		Long count = InvoiceActions.INSTANCE.countAllWithFilter(filtro);

		// Both totals get the filtered count.
		jobj.put("iTotalRecords", count.toString());
		jobj.put("iTotalDisplayRecords", count.toString());
		ArrayList<ArrayList<String>> records = new ArrayList<ArrayList<String>>();
		// Column order must match the sort indices above: 0 state, 1 serie-folio, 2 ERP folio, 3
		// date, 4 uuid, 5 client, 6 category name, 7 amount. Column 8 is the sent flag and column
		// 9 the category id.
		for(Invoice invoice : invoices) {
			ArrayList<String> row = new ArrayList<String>();
			row.add(invoice.getState() + "");
			row.add(invoice.getSerieFolio());
			row.add(invoice.getFolioErp());
			row.add(invoice.getDateFormatted());
			row.add(invoice.getUuid());
			row.add(invoice.getClientName());
			row.add(invoice.getCategoryName());
			row.add(Constants.MONETARY_FORMAT30DOT2.format(invoice.getImporte()));
			if(invoice.getEnviado() == null) {
				row.add("0");
			} else {
				// Only "S" counts as sent. Any other value, like null, becomes "0".
				row.add(invoice.getEnviado().equals("S") ? "1" : "0");
			}
			if(invoice.getCategory() != null) {
				row.add(invoice.getCategory().getId() + "");
			} else {
				// -1 marks an invoice with no category.
				row.add("-1");
			}
			records.add(row);
		}
		jobj.put("aaData", records);
		Controller.print(response, jobj.toJSONString());
		Controller.closeOutput(response);
	}
}
