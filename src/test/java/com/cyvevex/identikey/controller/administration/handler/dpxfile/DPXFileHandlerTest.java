/*
 * Checks the DPX file handler from a session opened with StandIn.logon(). uploadDPX parses the
 * bytes and returns a cache ID, and queryStatus, importDPX and stop each look the upload up by
 * that ID. Each DPXFile result carries four counters (total devices, applications read, imported
 * and failed), and the tests check them after each step. The imported and failed counts describe
 * the latest import run rather than a running total. After stop the cache entry is gone, so later
 * lookups report not found.
 */
package com.cyvevex.identikey.controller.administration.handler.dpxfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.controller.administration.AdministrationBean;
import com.cyvevex.identikey.model.DPXFile;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

public class DPXFileHandlerTest {
    private AdministrationBean admin;
    private DPXFileHandler files;

    @Before
    public void logon() throws Exception {
        admin = StandIn.logon();
        files = admin.getDPXFileHandler();
    }

    private String upload(String content) {
        // The file name and key are fixed. A nonzero return code fails the test with the
        // response's generated error message, so a parse failure shows its cause.
        DPXFileCommandResponse response = files.uploadDPX("demo.dpx", "transport-key", content.getBytes(StandardCharsets.UTF_8));
        assertEquals(response.generateErrorMsg(), Integer.valueOf(0), response.getReturnCode());
        return response.getResults().getCacheID();
    }

    /**
     * Compares the four counters as boxed Integers, because the getters return Integer; a counter
     * left null fails as well.
     */
    private static void counts(DPXFile file, int total, int read, int imported, int failed) {
        assertEquals(Integer.valueOf(total), file.getDPTotal());
        assertEquals(Integer.valueOf(read), file.getApplsRead());
        assertEquals(Integer.valueOf(imported), file.getApplsImported());
        assertEquals(Integer.valueOf(failed), file.getApplsFailed());
    }

    @Test
    public void uploadImportQueryAndStop() {
        // Worked example: the comment line is not counted, leaving three data lines over two
        // distinct serials, so the fresh upload reports total 2, read 3, imported 0, failed 0.
        String cacheID = upload("# two devices\nDPX0000001,APPL1,RO,DP300\nDPX0000001,APPL2,CR,DP300\nDPX0000002,APPL1,RO,GO6\n");
        assertNotNull(cacheID);
        counts(files.queryStatus(cacheID).getResults(), 2, 3, 0, 0);

        // Importing only APPL1 into domain "dpx" brings in two applications, one per serial, with
        // none failed.
        DPXFileCommandResponse imported = files.importDPX("dpx", cacheID, "APPL1", true, false);
        assertEquals(Integer.valueOf(0), imported.getReturnCode());
        counts(imported.getResults(), 2, 3, 2, 0);
        // The type comes from the file and the domain from the importDPX call, so these two checks
        // show both reached the created records.
        assertEquals("DP300", admin.getDigipassHandler().view("DPX0000001").getResults().getDigipassType());
        assertEquals("dpx", admin.getDigipassApplicationHandler().view("DPX0000002", "APPL1").getResults().getDomain());

        // the applications imported already fail the second time; the other one is new
        counts(files.importDPX("dpx", cacheID, null, true, false).getResults(), 2, 3, 1, 2);
        // queryStatus repeats the counters of the last import, so they are kept with the cached
        // upload and not only in the import response.
        counts(files.queryStatus(cacheID).getResults(), 2, 3, 1, 2);

        assertEquals(Integer.valueOf(0), files.stop(cacheID).getReturnCode());
        // Status codes are compared as the ordinal of StatusCodeEnum, boxed to match
        // getStatusCode.
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_NOT_FOUND.ordinal()), files.queryStatus(cacheID).getStatusCode());
    }

    @Test
    public void fileThatCannotBeParsedIsRefused() {
        // A line with only two fields cannot be parsed, so the upload is refused with one error
        // and a result whose counters were never filled.
        DPXFileCommandResponse response = files.uploadDPX("bad.dpx", "key", "DPX1,APPL1\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_INVALID_INPUT.ordinal()), response.getStatusCode());
        assertEquals(1, response.getErrorStack().size());
        assertNull(response.getResults().getDPTotal());
    }

    @Test
    public void unknownCacheIDIsRefused() {
        // An ID that no upload returned is refused as not found by both importDPX and stop.
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_NOT_FOUND.ordinal()),
                files.importDPX("dpx", "nothing", null, true, false).getStatusCode());
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_NOT_FOUND.ordinal()), files.stop("nothing").getStatusCode());
    }
}
