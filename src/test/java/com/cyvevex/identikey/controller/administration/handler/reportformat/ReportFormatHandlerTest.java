/*
 * Runs one report format through create, duplicate create, view, update and delete, keyed by
 * domain, report ID and format name. It logs on inside the test and keeps the bean in a local
 * variable, then checks at the end that the session is still alive after all the handler calls.
 */
package com.cyvevex.identikey.controller.administration.handler.reportformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.controller.administration.AdministrationBean;
import com.cyvevex.identikey.model.ReportFormat;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;

import org.junit.Test;

public class ReportFormatHandlerTest {
    @Test
    public void createViewUpdateDelete() throws Exception {
        AdministrationBean admin = StandIn.logon();
        ReportFormatHandler formats = admin.getReportFormatHandler();
        ReportFormat format = new ReportFormat();
        format.setDomain("formats");
        format.setReportID("R1");
        format.setFormatName("Full");
        format.setFormatDefinition("<columns/>");
        assertEquals(Integer.valueOf(0), formats.create(format).getReturnCode());
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_DUPLICATE.ordinal()), formats.create(format).getStatusCode());
        assertEquals("<columns/>", formats.view("formats", "R1", "Full").getResults().getFormatDefinition());

        // The same object is reused for the update, so the three keys stay the same and only the
        // definition changes.
        format.setFormatDefinition("<columns><user/></columns>");
        assertEquals(Integer.valueOf(0), formats.update(format).getReturnCode());
        assertEquals("<columns><user/></columns>", formats.view("formats", "R1", "Full").getResults().getFormatDefinition());
        // A different format name under the same report is not found, so the name is part of the
        // key.
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_NOT_FOUND.ordinal()), formats.view("formats", "R1", "Short").getStatusCode());

        assertEquals(Integer.valueOf(0), formats.delete("formats", "R1", "Full").getReturnCode());
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_NOT_FOUND.ordinal()), formats.view("formats", "R1", "Full").getStatusCode());
        // Reading admin here keeps the bean reachable through every call above, and the assertion
        // confirms the session survived them.
        assertTrue(admin.isSessionAlive());
    }
}
