/*
 * Builds the date ranges for an invoice tree, with month and year nodes whose start and end are
 * dd/MM/yy strings. The constructor does all the work. It fills the current year's node and the
 * months elapsed so far this year, then asks InvoiceActions for the oldest invoice time and adds
 * one node for each earlier year back to that one. The lists are exposed through getters and
 * setters, and none of them are rebuilt after construction.
 */
package helpers;

import com.zenvetec.e2500.dao.actions.InvoiceActions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

public class BuildInvoiceTreeHelper{
	private int currentYear;
	private int currentMonth;
	/**
	 * Holds months January through the current month of the current year, inclusive.
	 */
	private ArrayList<Month> currentPeriodMonth;
	/**
	 * Past years, newest first once the constructor's final reverse has run.
	 */
	private ArrayList<Year> stored = new ArrayList<Year>();
	private Year currentYearObject = new Year();
	/**
	 * Every start and end string in this class goes through this one formatter.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");

	public BuildInvoiceTreeHelper(){
		GregorianCalendar calendar = new GregorianCalendar();
		// Calendar.MONTH is zero-based, so March gives 2.
		currentMonth = calendar.get(Calendar.MONTH);

		setCurrentYear(calendar.get(Calendar.YEAR));

		GregorianCalendar nextMonth = new GregorianCalendar();
		nextMonth.set(Calendar.MONTH, currentMonth + 1);
		nextMonth.set(Calendar.DAY_OF_MONTH, 1);
		nextMonth.set(Calendar.HOUR_OF_DAY, 0);
		nextMonth.set(Calendar.MINUTE, 0);
		nextMonth.set(Calendar.SECOND, 0);
		nextMonth.set(Calendar.MILLISECOND, 0);

		GregorianCalendar auxCalendar = new GregorianCalendar();
		auxCalendar.set(Calendar.YEAR, currentYear);
		auxCalendar.set(Calendar.DAY_OF_MONTH, 1);
		auxCalendar.set(Calendar.MONTH, 0);

		// Day 1 of month 0 gives the first of January. Moving to the next year and then stepping
		// back one day gives the thirty-first of December.
		currentYearObject.start = format.format(auxCalendar.getTime());
		auxCalendar.set(Calendar.YEAR, currentYear + 1);
		auxCalendar.add(Calendar.DAY_OF_MONTH, -1);
		currentYearObject.end = format.format(auxCalendar.getTime());

		// The end bound is exclusive, so passing currentMonth + 1 includes the current month.
		setCurrentPeriodMonth(_loadMonths(currentYear, 0, currentMonth + 1));

		long oldest = InvoiceActions.INSTANCE.getOldest();
		// A value of -1 means there is no oldest invoice, and only the current year is built.
		if(oldest != -1){
			GregorianCalendar oldestCalendar = new GregorianCalendar();
			oldestCalendar.setTimeInMillis(oldest);

			int oldestYear = oldestCalendar.get(Calendar.YEAR);
			int oldestMonth = oldestCalendar.get(Calendar.MONTH);
			if(oldestYear < currentYear){
				Year year = new Year();
				year.name = oldestYear + "";
				// The oldest year starts at the month of the oldest invoice. For example, an
				// oldest month of 3 yields Abril through Diciembre.
				year.months = _loadMonths(oldestYear, oldestMonth, 12);

				auxCalendar.set(Calendar.YEAR, oldestYear);
				auxCalendar.set(Calendar.DAY_OF_MONTH, 1);
				auxCalendar.set(Calendar.MONTH, 0);

				year.start = format.format(auxCalendar.getTime());
				auxCalendar.set(Calendar.YEAR, oldestYear + 1);
				auxCalendar.add(Calendar.DAY_OF_MONTH, -1);
				year.end = format.format(auxCalendar.getTime());

				stored.add(year);
				// Years between the oldest and the current one get all twelve months.
				for(int i = oldestYear + 1 ; i < currentYear; i++){
					year = new Year();
					year.name = i + "";
					year.months = _loadMonths(i, 0, 12);
					auxCalendar.set(i, Calendar.JANUARY, 1);
					year.start = format.format(auxCalendar.getTime());
					auxCalendar.set(i, Calendar.DECEMBER, 31);
					year.end = format.format(auxCalendar.getTime());
					stored.add(year);
				}
			}
		}
		// Years were added oldest first. For example, an oldest year two before the current one
		// gives the oldest year, then the next one, which this reverse turns into the next year,
		// then the oldest.
		Collections.reverse(stored);
	}

	public int getCurrentYear(){
		return currentYear;
	}

	public void setCurrentYear(int currentYear){
		this.currentYear = currentYear;
	}

	/**
	 * Months are listed from index start up to end, exclusive, with end capped at 12. The end of
	 * each month is the first day of the following month minus one day. For month 11, month 12
	 * rolls over into January of the next year, so the end is the thirty-first of December.
	 */
	public ArrayList<Month> _loadMonths(int year, int start, int end){
		String[] months = { "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre",
				"Octubre", "Noviembre", "Diciembre" };
		String[] monthsId = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
		ArrayList<Month> monthsArray = new ArrayList<Month>();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.YEAR, year);
		for(int i = start; i < months.length && i < end; i++){
			Month month = new Month();
			month.id = monthsId[i];
			month.name = months[i];
			// The day is reset to 1 before the month changes, so a day such as the 31st cannot
			// spill a short month into the next one.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, i);
			month.start = format.format(calendar.getTime());
			calendar.set(Calendar.MONTH, i + 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			month.end = format.format(calendar.getTime());
			monthsArray.add(month);
		}
		return monthsArray;
	}

	public ArrayList<Month> getCurrentPeriodMonth(){
		return currentPeriodMonth;
	}

	public void setCurrentPeriodMonth(ArrayList<Month> currentPeriodMonth){
		this.currentPeriodMonth = currentPeriodMonth;
	}

	public ArrayList<Year> getStored(){
		return stored;
	}

	public void setStored(ArrayList<Year> stored){
		this.stored = stored;
	}

	public static class Month{
		public String name;
		public String id;
		public String start;
		public String end;
	}

	public static class Year{
		public ArrayList<Month> months;
		public String id;
		public String name;
		public String start;
		public String end;
	}

	public Year getCurrentYearObject(){
		return currentYearObject;
	}
}
