/*
 * Checks the tree of invoice periods that BuildInvoiceTreeHelper builds: the current year with its
 * months so far, then one entry per past year back to the year of the oldest invoice, newest
 * first. One test inserts an invoice dated February 2004 and deletes it afterwards. The other runs
 * only when no invoice predates this year.
 */
package helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zenvetec.e2500.dao.DbManager;
import com.zenvetec.e2500.dao.actions.InvoiceActions;

import dominio.Invoice;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class BuildInvoiceTreeHelperTest {

    final int year = new GregorianCalendar().get(Calendar.YEAR);
    /**
     * Expected text for the current year as tree() renders it, for example "01/01/25-31/12/25:6"
     * in June 2025.
     */
    final String thisYear = "01/01/" + year % 100 + "-31/12/" + year % 100 + ":" + (new GregorianCalendar().get(Calendar.MONTH) + 1);

    @Test
    void treeGoesBackToTheOldestInvoicesMonth() {
        Invoice oldest = new Invoice();
        oldest.setFolioErp("i6" + System.nanoTime());
        oldest.setState(0);
        oldest.setDate(new GregorianCalendar(2004, Calendar.FEBRUARY, 20));
        assertEquals(true, DbManager.getInstance().create(oldest));
        try {
            BuildInvoiceTreeHelper tree = new BuildInvoiceTreeHelper();
            String expected = thisYear;
            // Each past year from the previous one down to 2005 is full with 12 months, and 2004
            // has 11, February to December.
            for (int y = year - 1; y > 2004; y--)
                expected += " " + y + ":12";
            assertEquals(expected + " 2004:11", tree(tree));
            // Stored years run newest first from year - 1, so 2004 sits at index year - 2005 and
            // 2005 just before it; 2004's months start at February.
            BuildInvoiceTreeHelper.Year first = tree.getStored().get(year - 2005);
            BuildInvoiceTreeHelper.Month february = first.months.get(0);
            assertEquals("01/01/04 31/12/04 Febrero 02 01/02/04 29/02/04", first.start + " " + first.end + " "
                    + february.name + " " + february.id + " " + february.start + " " + february.end);
            BuildInvoiceTreeHelper.Year between = tree.getStored().get(year - 2006);
            assertEquals("2005 01/01/05 31/12/05", between.name + " " + between.start + " " + between.end);
        } finally {
            DbManager.getInstance().delete(oldest);
        }
    }

    /**
     * Other tests' rows can't be taken away: this runs when no invoice is older than this year, which
     * gives the same tree as none (-1).
     */
    @Test
    void withoutInvoicesTheTreeIsTheCurrentYearAlone() {
        long oldest = InvoiceActions.INSTANCE.getOldest();
        // Skips rather than fails when older invoices exist, since the tree would then reach back
        // past this year.
        assumeTrue(oldest == -1 || oldest >= new GregorianCalendar(year, 0, 1).getTimeInMillis(), "older invoices");
        assertEquals(thisYear, tree(new BuildInvoiceTreeHelper()));
    }

    private static String tree(BuildInvoiceTreeHelper tree) {
        String text = tree.getCurrentYearObject().start + "-" + tree.getCurrentYearObject().end + ":"
                + tree.getCurrentPeriodMonth().size();
        for (BuildInvoiceTreeHelper.Year past : tree.getStored())
            text += " " + past.name + ":" + past.months.size();
        return text;
    }
}
