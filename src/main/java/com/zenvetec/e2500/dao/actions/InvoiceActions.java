/*
 * Reads and updates invoices by turning a QueryFiltro into HQL. where() builds the filter clause
 * and fills the named parameters. getAllWithFilter adds an order clause limited to known columns,
 * plus paging, and countAllWithFilter reuses the same clause, so the page and the total agree on
 * the filter. Lookups by ERP folio and the earliest date round it out, each through a fresh
 * DbManager session.
 */
package com.zenvetec.e2500.dao.actions;

import com.zenvetec.e2500.dao.DbManager;
import com.zenvetec.e2500.ui.filtros.query.QueryFiltro;
import com.zenvetec.e2500.ui.filtros.query.QueryFiltroOrder;
import com.zenvetec.e2500.ui.filtros.query.QueryFiltroRangoFechas;
import com.zenvetec.e2500.ui.filtros.query.QueryFiltroRangoFolios;

import dominio.Invoice;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Enum singleton over the invoices that the ERP side writes; all persistence goes through
 * DbManager.getInstance().
 */
public enum InvoiceActions
{
   INSTANCE;

   /**
    * The grid's sortable columns, by the Invoice property that each sorts on.
    */
   private static final List<String> ORDER_COLUMNS = Arrays.asList("estado", "serie", "folio", "folioErp", "date",
           "uuid", "clientName", "importe");

   public Invoice getByFolioERP(String folioERP)
   {
      if (folioERP == null)
         return null;
      // Passing the ERP folio to getById makes it Invoice's primary key, so this answers null when
      // no row has it.
      return DbManager.getInstance().getById(Invoice.class, folioERP);
   }

   /**
    * The invoices with those ERP folios, in no given order; empty for null.
    */
   public Invoice[] getByFolioERP(String[] folioERP)
   {
      if (folioERP == null || folioERP.length == 0)
         return new Invoice[0];
      HashMap<String, Object> params = new HashMap<>();
      // Bound as a collection, so DbManager expands it with setParameterList; a folio repeated in
      // the input still yields its invoice once.
      params.put("folios", Arrays.asList(folioERP));
      return DbManager.getInstance().getListWithHQL("from Invoice where folioErp in (:folios)", params)
              .toArray(new Invoice[0]);
   }

   public boolean update(Invoice invoice)
   {
      return DbManager.getInstance().update(invoice);
   }

   /**
    * The page of invoices that the filter selects, in its order.
    */
   public Invoice[] getAllWithFilter(QueryFiltro filtro)
   {
      HashMap<String, Object> params = new HashMap<>();
      StringBuilder hql = new StringBuilder("from Invoice i").append(where(filtro, params));

      StringBuilder order = new StringBuilder();
      if (filtro.getOrder() != null)
      {
         for (QueryFiltroOrder column : filtro.getOrder())
         {
            // Column names go into the HQL text rather than being bound, so only names in
            // ORDER_COLUMNS are used and others are skipped; any direction but "desc", in any
            // case, sorts ascending.
            if (!ORDER_COLUMNS.contains(column.column))
               continue;
            // For folio desc then date ASC this builds " order by i.folio desc, i.date asc".
            order.append(order.length() == 0 ? " order by " : ", ").append("i.").append(column.column)
                    .append("desc".equalsIgnoreCase(column.direction) ? " desc" : " asc");
         }
      }
      hql.append(order);

      Integer porPagina = filtro.getElementosPorPagina();
      Integer start = filtro.getStart();
      if (porPagina != null && porPagina > 0)
      {
         // start is a row offset turned into a page by integer division: start 45 with 20 per page
         // gives page 2, which DbManager turns back into first row 40. Without a positive page
         // size no paging keys are set and every matching row comes back.
         params.put(DbManager.PAGINA, start == null ? 0 : start / porPagina);
         params.put(DbManager.POR_PAGINA, porPagina);
      }
      return DbManager.getInstance().getListWithHQL(hql.toString(), params).toArray(new Invoice[0]);
   }

   /**
    * How many invoices the filter selects, over all pages.
    */
   public Long countAllWithFilter(QueryFiltro filtro)
   {
      HashMap<String, Object> params = new HashMap<>();
      List<Long> count = DbManager.getInstance().getListWithHQL("select count(*) from Invoice i" + where(filtro, params),
              params);
      // count(*) yields exactly one row, holding 0 when nothing matches.
      return count.get(0);
   }

   /**
    * The date of the earliest invoice in milliseconds, or -1 when there are no invoices.
    */
   public long getOldest()
   {
      List<Calendar> oldest = DbManager.getInstance().getListWithHQL("select min(i.date) from Invoice i");
      // min over no rows gives one row holding null rather than an empty list, hence both checks.
      if (oldest.isEmpty() || oldest.get(0) == null)
         return -1;
      return oldest.get(0).getTimeInMillis();
   }

   /**
    * Each list narrows the result only when it is not empty; the dates include both days.
    */
   private String where(QueryFiltro filtro, HashMap<String, Object> params)
   {
      StringBuilder where = new StringBuilder();

      if (filtro.getFiltroEtiquetas() != null && !filtro.getFiltroEtiquetas().isEmpty())
      {
         where.append(" and i.category in (:categorias)");
         params.put("categorias", filtro.getFiltroEtiquetas());
      }
      if (filtro.getFiltroStatus() != null && !filtro.getFiltroStatus().isEmpty())
      {
         where.append(" and i.estado in (:estados)");
         params.put("estados", filtro.getFiltroStatus());
      }
      if (filtro.getFiltroTipoDocumentos() != null && !filtro.getFiltroTipoDocumentos().isEmpty())
      {
         where.append(" and i.documentName in (:tipos)");
         params.put("tipos", filtro.getFiltroTipoDocumentos());
      }
      if (filtro.getFiltroSeries() != null && !filtro.getFiltroSeries().isEmpty())
      {
         where.append(" and i.serie in (:series)");
         params.put("series", filtro.getFiltroSeries());
      }

      QueryFiltroRangoFechas fechas = filtro.getRangoFechas();
      if (fechas != null && fechas.inicio != null)
      {
         where.append(" and i.date >= :inicio");
         params.put("inicio", startOfDay(fechas.inicio, 0));
      }
      if (fechas != null && fechas.fin != null)
      {
         where.append(" and i.date < :fin");
         // The end day becomes midnight of the next day, compared with <, so a range ending on day
         // 5 keeps invoices up to 23:59 of day 5.
         params.put("fin", startOfDay(fechas.fin, 1));
      }

      QueryFiltroRangoFolios folios = filtro.getRangoFolios();
      if (folios != null && folios.desde != null && !folios.desde.trim().isEmpty())
      {
         where.append(" and cast(i.folio as long) >= :folioDesde");
         // Folios are compared as numbers through the cast, so "9" sorts below "10". A bound that
         // is not a number makes Long.valueOf throw NumberFormatException before any query runs.
         params.put("folioDesde", Long.valueOf(folios.desde.trim()));
      }
      if (folios != null && folios.hasta != null && !folios.hasta.trim().isEmpty())
      {
         where.append(" and cast(i.folio as long) <= :folioHasta");
         params.put("folioHasta", Long.valueOf(folios.hasta.trim()));
      }

      // 1 selects sent invoices; any other non-null value selects those whose enviado is null or
      // not 'S'.
      if (filtro.getStatusEnvio() != null)
      {
         where.append(filtro.getStatusEnvio() == 1 ? " and i.enviado = 'S'" : " and (i.enviado is null or i.enviado <> 'S')");
      }

      String quickSearch = filtro.getQuickSearchValue();
      if (quickSearch != null && !quickSearch.trim().isEmpty())
      {
         where.append(" and (lower(i.serie) like :buscar or lower(i.folio) like :buscar or lower(i.folioErp) like :buscar"
                 + " or lower(i.uuid) like :buscar or lower(i.clientName) like :buscar)");
         // Lower-cased and wrapped in % to match anywhere in any of the five fields, ignoring
         // case; one parameter serves all five uses.
         params.put("buscar", "%" + quickSearch.trim().toLowerCase() + "%");
      }

      // Every condition starts with " and ", so substring(4) drops the first: " and i.serie in
      // (:series)" becomes " where i.serie in (:series)".
      return where.length() == 0 ? "" : " where" + where.substring(4);
   }

   private static Calendar startOfDay(Calendar day, int daysAfter)
   {
      // Built from year, month and day only, so the time is midnight in the default time zone; add
      // rolls over month ends, so the 31st plus one day is the 1st of the next month.
      Calendar start = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
              day.get(Calendar.DAY_OF_MONTH));
      start.add(Calendar.DAY_OF_MONTH, daysAfter);
      return start;
   }
}
