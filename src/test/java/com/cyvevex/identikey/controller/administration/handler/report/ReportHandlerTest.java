/*
 * Runs the report handler's create, view, update, delete and search against a logged-on session,
 * with reports keyed by domain and report ID. One helper builds a fully populated report, so view
 * can be checked field by field for a full round trip. The update sends an object holding only the
 * keys and one changed field. Search returns each report as a short summary rather than the full
 * record.
 */
package com.cyvevex.identikey.controller.administration.handler.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.controller.administration.AdministrationBean;
import com.cyvevex.identikey.model.Report;
import com.cyvevex.identikey.model.Report.DataSource;
import com.cyvevex.identikey.model.Report.GroupLevel;
import com.cyvevex.identikey.model.Report.Permissions;
import com.cyvevex.identikey.model.Report.ReportType;
import com.cyvevex.identikey.model.Report.TimeFrequency;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ReportHandlerTest {
    /**
     * Every report in this class lives in this domain, and each test uses its own IDs (R1, S1,
     * S2).
     */
    private static final String DOMAIN = "reports";
    /** Held so that its finalizer does not log the session off while the handler uses it. */
    private AdministrationBean admin;
    private ReportHandler reports;

    @Before
    public void logon() throws Exception {
        admin = StandIn.logon();
        reports = admin.getReportHandler();
    }

    /**
     * Sets every field to a recognisable value, so a view that drops or swaps a field fails one
     * specific assertion. The name is built from the ID: "R1" gives "Audit R1".
     */
    private static Report report(String id) {
        Report report = new Report();
        report.setDomain(DOMAIN);
        report.setReportID(id);
        report.setReportName("Audit " + id);
        report.setReportDescription("Who did what");
        report.setDataSource(DataSource.DigipassAudit);
        report.setGroupLevel(GroupLevel.OrgUnits);
        report.setReportType(ReportType.Trend);
        report.setRunPermissions(Permissions.Domain);
        report.setChangePermissions(Permissions.Public);
        report.setTimeFrequency(TimeFrequency.Month);
        report.setQueryDefinition("<query/>");
        report.setUserID("admin");
        report.setReportFormatName("Full");
        report.setReportFileName("audit.xml");
        report.setQueryFor("All");
        return report;
    }

    @Test
    public void createViewUpdateDelete() {
        assertEquals(Integer.valueOf(0), reports.create(report("R1")).getReturnCode());
        // Creating the same domain and ID a second time is refused with STAT_DUPLICATE, compared
        // by enum ordinal.
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_DUPLICATE.ordinal()), reports.create(report("R1")).getStatusCode());

        Report viewed = reports.view(DOMAIN, "R1").getResults();
        assertEquals("Audit R1", viewed.getReportName());
        assertEquals("Who did what", viewed.getReportDescription());
        assertEquals(DataSource.DigipassAudit, viewed.getDataSource());
        assertEquals(GroupLevel.OrgUnits, viewed.getGroupLevel());
        assertEquals(ReportType.Trend, viewed.getReportType());
        assertEquals(Permissions.Domain, viewed.getRunPermissions());
        assertEquals(Permissions.Public, viewed.getChangePermissions());
        assertEquals(TimeFrequency.Month, viewed.getTimeFrequency());
        assertEquals("<query/>", viewed.getQueryDefinition());
        assertEquals("admin", viewed.getUserID());
        assertEquals("Full", viewed.getReportFormatName());
        assertEquals("audit.xml", viewed.getReportFileName());
        assertEquals("All", viewed.getQueryFor());
        // The helper never sets a create time, so a non-null value here shows that the handler
        // stamps one on create.
        assertTrue(viewed.getCreateTime() != null);

        // Only the keys and the new time frequency are set, and the check below reads back only
        // that field.
        Report update = new Report();
        update.setDomain(DOMAIN);
        update.setReportID("R1");
        update.setTimeFrequency(TimeFrequency.Day);
        assertEquals(Integer.valueOf(0), reports.update(update).getReturnCode());
        assertEquals(TimeFrequency.Day, reports.view(DOMAIN, "R1").getResults().getTimeFrequency());

        assertEquals(Integer.valueOf(0), reports.delete(DOMAIN, "R1").getReturnCode());
        // After delete, view reports STAT_NOT_FOUND with exactly one error on the stack.
        ReportCommandResponse gone = reports.view(DOMAIN, "R1");
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_NOT_FOUND.ordinal()), gone.getStatusCode());
        assertEquals(1, gone.getErrorStack().size());
    }

    @Test
    public void searchReturnsEveryReportWithFiveFields() {
        // The results of these two creates are not checked. The test relies only on S1 and S2
        // being present in the search.
        reports.create(report("S1"));
        reports.create(report("S2"));
        List<Report> found = reports.search().getResults();
        // get() throws when S2 is missing, which fails the test.
        Report s2 = found.stream().filter(r -> "S2".equals(r.getReportID())).findFirst().get();
        assertTrue(found.stream().anyMatch(r -> "S1".equals(r.getReportID())));
        // A search result carries exactly five attributes. The report type and user ID are among
        // them, but the query definition is not, so it comes back null.
        assertEquals(5, s2.getAttributes().size());
        assertEquals(ReportType.Trend, s2.getReportType());
        assertEquals("admin", s2.getUserID());
        assertNull(s2.getQueryDefinition());
    }
}
